/*
 * Volley error listener that forwards each error to an optional wrapped listener and then, unless
 * suppressed, records it as an analytics event on the application's tertiary tracker. The request
 * URL is reduced to its path once, at construction. At error time describeError labels the event
 * with the HTTP method name, a path with tokens, numeric IDs and Twitter usernames replaced by
 * "_", and either the status code or the kind of network failure.
 */
package done.lumi.analytics;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import done.lumi.LumiApplication;

import java.net.MalformedURLException;
import java.net.URL;

public class AnalyticsErrorLogger implements Response.ErrorListener {

    private Response.ErrorListener delegate;
    private String path;
    private int method;
    private boolean suppressLogging = false;

    /**
     * Analytics logging is enabled by default.
     */
    public AnalyticsErrorLogger(Response.ErrorListener delegate, String url, int method) {
        this(delegate, url, method, false);
    }

    public AnalyticsErrorLogger(
            Response.ErrorListener delegate, String url, int method, boolean suppressLogging) {

        this.delegate = delegate;
        this.suppressLogging = suppressLogging;
        this.method = method;

        try {
            // Only the path is kept; host and query string are dropped by URL.getPath.
            this.path = new URL(url).getPath();
        } catch (MalformedURLException exception) {
            Log.e("AnalyticsErrorLogger", "Could not parse URL " + url);
            // An unparseable URL leaves an empty path, so error reporting still produces a label
            // instead of failing.
            this.path = "";
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null delegate is allowed. When present, the delegate is notified before the analytics
        // event is built.
        if (delegate != null) {
            delegate.onErrorResponse(error);
        }

        if (!suppressLogging) {
            String label = describeError(path, method, error);
            Analytics
                    .eventTracker(LumiApplication.getInstance().getTertiaryTracker(),
                            Analytics.Category.Errors, Analytics.Action.ApiError, label)
                    .send();
        }
    }

    /**
     * Keeps the first three characters verbatim and rewrites the rest. Given
     * "/api/users/123/feed?x=1", the tail "i/users/123/feed?x=1" becomes "i/users/_/feed", giving
     * "/api/users/_/feed". The 64-hex rule runs before the digit rule, so a token that starts with
     * digits is replaced whole. The lazy Twitter rule stops at the next slash, so a username at
     * the very end of the path is left unchanged.
     */
    static String normalizePath(String path) {
        // paths shorter than the kept prefix have nothing to normalize
        if (path.length() < 3)
            return path.split("\\?")[0];
        return path.substring(0, 3) + // first three characters stay as they are
                path.substring(3)
                        .replaceAll("/[0-9a-f]{64}", "/_") // token in path
                        .replaceAll("/(\\d+)", "/_") // ID in path
                        .replaceAll("twitterUser/.*?/", "twitterUser/_/") // Twitter username
                        .split("\\?")[0];
    }

    /**
     * Unrecognized method codes fall back to their number as text, for example "-1".
     */
    private static String methodName(int method) {
        switch (method) {
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.PATCH:
                return "PATCH";
            default:
                return String.valueOf(method);
        }
    }

    /**
     * Example: GET on "/api/users/123" answered with 404 yields "GET /api/users/_ - Request
     * Failed, status code: 404".
     */
    static String describeError(String path, int method, VolleyError error) {
        String normalizedPath = normalizePath(path);

        StringBuilder errorMessageBuilder = new StringBuilder(methodName(method));
        errorMessageBuilder.append(' ');
        errorMessageBuilder.append(normalizedPath);

        NetworkResponse networkResponse = error.networkResponse;

        if (networkResponse == null) {
            // Exact class equality is used, so subclasses of TimeoutError or NoConnectionError get
            // the generic "No response" text.
            if (error.getClass().equals(TimeoutError.class)) {
                errorMessageBuilder.append(" - Timed out");
            } else if (error.getClass().equals(NoConnectionError.class)) {
                errorMessageBuilder.append(" - No connection");
            } else {
                errorMessageBuilder.append(" - No response, not time out, connection present");
            }
        } else {
            int statusCode = networkResponse.statusCode;
            errorMessageBuilder.append(" - Request Failed, status code: ");
            errorMessageBuilder.append(statusCode);
        }

        return errorMessageBuilder.toString();
    }
}
