/*
 * Pulls the first http or https URL out of free text and reads content and user IDs out of URIs.
 * Links with the scheme lumi, matched ignoring case, carry a story ID as the first path segment
 * under host "story". Other links count only when their lowercased host is in a fixed list. They
 * then give a post ID from /p/<id> or a user ID from /user/<id> or /u/<id>. A URI that doesn't fit
 * yields null.
 */
package done.lumi.utils;

import android.net.Uri;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    public static String extractFirstUrl(String text) {
        Matcher urlMatcher = urlPattern.matcher(text);
        return urlMatcher.find() ? urlMatcher.group() : null;
    }

    private static List<String> getSupportedPathSegments(Uri uri) {
        boolean supported = false;
        // Lowercases with Locale.US so that the device's default locale cannot change letters in
        // the host before the comparison.
        String host = uri.getHost().toLowerCase(Locale.US);
        for (String lumiHost : lumiHosts) {
            if (host.equals(lumiHost)) {
                supported = true;
                break;
            }
        }
        return supported?uri.getPathSegments():null;
    }

    public static String getContentId(Uri uri) {
        return uri.getScheme().equalsIgnoreCase("lumi") ? getStoryIdFromUri(uri) : getPostIdFromUri(uri);
    }

    private static String getStoryIdFromUri(Uri uri) {
        String storyId = null;
        if(uri.getHost() != null && uri.getHost().equals("story")) {
            List<String> pathSegments = uri.getPathSegments();
            // With no path segments the ID is an empty string, which the next line turns into
            // null.
            final String idString = pathSegments.isEmpty() ? "" : pathSegments.get(0);
            storyId = idString.isEmpty() ? null : idString;
        }
        return storyId;
    }

    private static String getPostIdFromUri(Uri uri) {
        List<String> pathSegments = getSupportedPathSegments(uri);
        // Needs at least two segments and ignores any extra ones, so /p/123/comments still gives
        // "123".
        if (pathSegments == null || pathSegments.size() < 2)
            return null;
        String result = null;
        if(pathSegments.get(0).equals("p")) {
            String postIdString = pathSegments.get(1);
            result = postIdString.isEmpty() ? null : postIdString;
        }
        return result;
    }

    public static String getUserIdFromUri(Uri uri) {
        List<String> pathSegments = getSupportedPathSegments(uri);
        // Needs exactly two segments, so /u/42/extra gives null.
        if(pathSegments==null || pathSegments.size() != 2)
            return null;

        String firstSegment = pathSegments.get(0);
        if (!firstSegment.equals("user") && !firstSegment.equals("u"))
            return null;
        String userIdString = pathSegments.get(1);
        return userIdString.isEmpty() ? null : userIdString;
    }

    // @formatter:off
    private static final String[] lumiHosts = {
            "site-one.example", "www.site-one.example",
            "site-two.example", "www.site-two.example",
            "site-three.example", "www.site-three.example",
    };

    private static final Pattern urlPattern = Pattern.compile(
            "(?<=(\\s|^))"      // positive lookbehind (does not consume)
                    + "http(s)?://" // scheme
                    + "\\S+" // any non-whitespace characters
                    + "(?=(\\s|$))", // positive lookahead (followed by white space or the end)
            Pattern.CASE_INSENSITIVE);
    // @formatter:on
}
