/*
 * Creates an instant account with a POST and returns the username, email address and password the
 * server generated. The fixed body is built in the constructor. Errors go through
 * AnalyticsErrorLogger with the URL and method before reaching the caller's listener.
 * parseNetworkResponse requires all three string fields and turns any missing field or decoding
 * problem into a ParseError.
 */
package done.lumi.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.analytics.AnalyticsErrorLogger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantSignUpRequest extends LumiJsonRequest<InstantSignUpRequest.InstantSignupResult> {

    public InstantSignUpRequest(final String url,
                                final Response.Listener<InstantSignupResult> listener,
                                final Response.ErrorListener errorListener) {
        // The caller's error listener is wrapped so that failures are reported with this URL and
        // POST before the caller sees them.
        super(Method.POST, url, createInstantUserBody().toString(), listener, new AnalyticsErrorLogger(
                errorListener,
                url,
                Method.POST));
    }

    /**
     * Any JSONException is rethrown unchecked, so a failure here makes the constructor throw
     * instead of sending an incomplete body.
     */
    private static JSONObject createInstantUserBody() {
        try {
            final JSONObject instantRegistrationData = new JSONObject();
            instantRegistrationData.put("action", "createInstantUser");
            instantRegistrationData.put("clientId", "YOUR_CLIENT_ID");
            return instantRegistrationData;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Response<InstantSignupResult> parseNetworkResponse(NetworkResponse response) {
        try {
            final String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonRoot = new JSONObject(jsonString);
            final String username = jsonRoot.getString("username");
            final String emailAddress = jsonRoot.getString("emailAddress");
            final String password = jsonRoot.getString("password");
            final InstantSignupResult results = new InstantSignupResult(username, emailAddress, password);
            // A null cache entry keeps this reply, credentials included, out of Volley's cache.
            return Response.success(results, null);
        } catch (final UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (final JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Holds the generated credentials; the fields are copied straight from the reply with no
     * checks.
     */
    public static class InstantSignupResult {
        public final String username;
        public final String emailAddress;
        public final String password;

        InstantSignupResult(final String username, final String emailAddress,
                            final String password) {
            this.username = username;
            this.emailAddress = emailAddress;
            this.password = password;
        }
    }
}
