/*
 * Links a Facebook login to the Lumi account. The base class stores the login first, then the
 * token is sent to the API with attachFacebook. A successful response stores the token in
 * preferences and records an analytics event. An error logs out of Facebook, clears the stored
 * token and shows a toast, so neither a session nor a token is kept for a link the API never
 * accepted.
 */
package done.lumi.facebook;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import done.lumi.BaseFacebookListener;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.preferences.LumiPreferences;

/**
 * The default Facebook listener, which should suffice for most usages.
 */
public abstract class DefaultFacebookListener extends BaseFacebookListener {

    private final Context mContext;
    private final LumiApi api;

    public DefaultFacebookListener(Context context, LumiApi api) {
        super(context);
        this.mContext = context;
        this.api = api;
    }

    @Override
    public void onSuccess(LoginResult result) {
        saveToken((LoginResult) result);
    }

    @Override
    public void saveToken(final LoginResult result) {
        super.saveToken(result);
        // The request is asynchronous; onTokenSent or onConnectError runs later, from Volley's
        // callbacks.
        api.attachFacebook(result.getAccessToken().getToken(), new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                DefaultFacebookListener.this.onTokenSent(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DefaultFacebookListener.this.onConnectError(error);
            }
        });
    }

    /**
     * Handle when we have finished sending it to the API
     * @param response
     */
    public void onTokenSent(Boolean response) {
        Log.d("DefaultFacebookListener", "Facebook token successfully sent to API.");
        // Runs for any successful response, whatever its Boolean value. It reads the token through
        // getAccessToken rather than from the login result.
        LumiPreferences.forContext(mContext).setFacebookAuthToken(getAccessToken().getToken());
        sendAnalytics(Analytics.Action.FacebookLoginSuccess);
    }

    /**
     * Handle a failure to connect Facebook (but not cancellation)
     * @param error
     */
    public void onConnectError(VolleyError error) {
        final LoginManager manager = LoginManager.getInstance();
        manager.logOut();
        LumiPreferences.forContext(mContext).setFacebookAuthToken(null);
        Log.w("DefaultFacebookListener", "Cannot connect Facebook account.", error);
        Toast.makeText(mContext, R.string.facebook_link_failed, Toast.LENGTH_SHORT).show();
    }

}
