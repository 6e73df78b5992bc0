/*
 * Base for API requests that must carry the user's tokens. It wraps the caller's error listener in
 * AnalyticsErrorLogger, installs AuthRetryPolicy, and at send time adds Authorization and Ghost
 * headers on top of the parent's headers. Tokens come through LumiAuth with the Activity when the
 * context is one, otherwise from the stored account.
 */
package done.lumi.auth;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import done.lumi.analytics.AnalyticsErrorLogger;
import done.lumi.api.requests.LumiJsonRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class AuthorisedJsonRequest<T> extends LumiJsonRequest<T> {
    private final Context mContext;

    public AuthorisedJsonRequest(final Context context,
                                 int method, String url, String jsonRequest,
                                 boolean realtimeLogging,
                                 Listener<T> listener, ErrorListener errorListener) {
        super(method, url, jsonRequest,
              listener,
              new AnalyticsErrorLogger(errorListener, url, method, realtimeLogging));
        // On a 401 AuthRetryPolicy invalidates the stored tokens before normal retry handling, so
        // a retry doesn't reuse an expired token.
        setRetryPolicy(new AuthRetryPolicy());
        mContext = context;
    }

    public AuthorisedJsonRequest(final Context context,
                                 int method, String url, String jsonRequest,
                                 Listener<T> listener, ErrorListener errorListener) {
        // Realtime logging defaults to off.
        this(context,
             method, url, jsonRequest,
             false, // realtime logging
             listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        String authToken;
        String ghostToken;

        // Any non-Activity context reads the tokens already cached on the account, which may be
        // null.
        if(mContext instanceof Activity) {
            Activity activity = (Activity)mContext;
            authToken = LumiAuth.getAuthToken(activity, "authtoken");
            ghostToken = LumiAuth.getAuthToken(activity, "ghosttoken");

        } else {
            LumiAccount account = LumiAuth.getLumiAccount(mContext);
            if( account == null ){
                // Without an account there is no token to send, so header building stops here.
                throw new IllegalStateException("Attempted to call an authorised API endpoint without a valid account.");
            }

            authToken = account.getAuthToken(mContext);
            ghostToken = account.getGhostToken(mContext);
        }

        Map<String, String> defaultHeaders = super.getHeaders();
        // Headers go into a new map, so the parent's map is never changed.
        Map<String, String> headers = new HashMap<>(defaultHeaders);
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Ghost", ghostToken);
        return headers;
    }
}
