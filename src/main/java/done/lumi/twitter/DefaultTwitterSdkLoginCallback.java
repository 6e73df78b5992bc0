/*
 * Adapts the Twitter SDK's login callback to TwitterLoginListener. It passes on the auth token
 * after a successful login and reports a failure without its details.
 */
package done.lumi.twitter;

import android.util.Log;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Forwards Twitter responses to a TwitterLoginListener.
 */
public class DefaultTwitterSdkLoginCallback extends Callback<TwitterSession> {
    private final TwitterLoginListener listener;

    public DefaultTwitterSdkLoginCallback(TwitterLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void success(Result<TwitterSession> result) {
        // The token is read from the session manager's active session, not from result. This
        // requires the SDK to have stored that session before it calls success.
        TwitterAuthToken twitterAuthToken = Twitter.getSessionManager().getActiveSession().getAuthToken();
        Log.d("DefaultTwitterSdkLogin", "Twitter login successful");
        listener.onLoginSuccess(twitterAuthToken);
    }

    @Override
    public void failure(TwitterException e) {
        Log.w("DefaultTwitterSdkLogin", "Failed twitter login: " + e.getMessage());
        listener.onLoginFailed();
    }

}
