/*
 * Receives the outcome of a Twitter login: a token on success, or a failure.
 */
package done.lumi.twitter;

import com.twitter.sdk.android.core.TwitterAuthToken;

public interface TwitterLoginListener {

	void onLoginSuccess(TwitterAuthToken twitterAuthToken);
	void onLoginFailed();
}
