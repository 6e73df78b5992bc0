/*
 * Completes a Twitter login by sending the token and secret to the Lumi server. On success it
 * saves them in preferences and switches the optional login view to its logged-in state. A failed
 * Twitter login and a failed server call both show the same error toast and reset the view to
 * logged out.
 */
package done.lumi.twitter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.twitter.sdk.android.core.TwitterAuthToken;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.preferences.LumiPreferences;

public class DefaultTwitterLoginListener implements TwitterLoginListener {

	private final Context mContext;
	/**
	 * May be null; every use checks for that first.
	 */
	private final TwitterLoginView loginView;
	private final LumiApi api;

	public DefaultTwitterLoginListener(Context context, LumiApi api, TwitterLoginView loginView) {
		this.mContext    = context;
		this.api         = api;
		this.loginView   = loginView;
	}

	@Override
	public void onLoginSuccess(final TwitterAuthToken token) {
		api.attachTwitter(token.token, token.secret, new Response.Listener<Boolean>() {
			@Override public void onResponse(Boolean o) {
				// The Boolean is unboxed into onConnected's boolean parameter, so the response
				// must not be null.
				onVerified(token, o);
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError e) {
				onConnectError(e);
			}
		});
	}

	private void onVerified(TwitterAuthToken twitterAuthToken, Boolean isNewUser) {
		onConnected(twitterAuthToken, isNewUser);
	}

	@Override
	public void onLoginFailed() {
		Toast.makeText(mContext, R.string.error_twitter_connection_failed, Toast.LENGTH_SHORT).show();
		if(loginView != null) loginView.setLoggedIn(false);
	}

	/**
	 * Preferences are written before the view changes. The install analytics event is sent only
	 * when isNewUser is true.
	 */
	protected void onConnected(TwitterAuthToken twitterAuthToken, boolean isNewUser) {
		Log.d("DefaultTwitterListener", "Twitter successfully connected.");
		LumiPreferences.forContext(mContext).setTwitterAuth(new LumiPreferences.TwitterAuth(
				twitterAuthToken.token,
				twitterAuthToken.secret
		));
		if(loginView != null) loginView.setLoggedIn(true);
		if(isNewUser) {
			Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.ViralityConversions, Analytics.Action.Install, "twitter").send();
		}
	}

	protected void onConnectError(VolleyError e) {
		Log.w("DefaultTwitterListener", "Couldn't connect twitter: " + e.getMessage());
		Toast.makeText(mContext, R.string.error_twitter_connection_failed, Toast.LENGTH_SHORT).show();
		if(loginView != null) loginView.setLoggedIn(false);
	}

}
