/*
 * Builds a tweet against a 140-character budget in which each link counts as 24 characters,
 * whatever its real length. The title is shortened first, and hashtags are added only if they fit.
 */
package done.lumi.sharing;

public class TweetBuilder {
    public static String buildTweet(String title, String intentUrl, String hashtagsString, String mediaUrl) {
        int urlLength = (mediaUrl == null ? 1 : 2) * 24;
        int maxTitleLength = 140 - urlLength;
        StringBuilder tweet = new StringBuilder();

        // Add title
        if (title.length() > maxTitleLength) {
            tweet.append(title.substring(0, maxTitleLength - 1)).append('\u2026');
        } else {
            tweet.append(title);
        }

        // Add url
        tweet.append(' ').append(intentUrl);

        // Add hashtags if they fit
        int titleBoxUsed = title.length() > maxTitleLength ? maxTitleLength : title.length();

        // Example: with no media link, maxTitleLength is 116. A 100-character title leaves room
        // for hashtags of up to 15 characters. A truncated title uses all 116, so 116 + 24 + 1
        // already exceeds 140 and the hashtags are dropped.
        if (titleBoxUsed + urlLength + hashtagsString.length() + 1 <= 140) {
            tweet.append(' ').append(hashtagsString);
        }

        // Add media url if present
        if (mediaUrl != null) {
            tweet.append(' ').append(mediaUrl);
        }

        return tweet.toString();
    }
}
