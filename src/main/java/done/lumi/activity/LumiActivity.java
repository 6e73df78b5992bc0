/*
 * Base activity that gives each screen its own LumiApi, keeps the stored Facebook token in step
 * with the SDK's current token, and ties both to the lifecycle. onCreate builds the API and the
 * token tracker. onResume closes the screen when the application asks for a reset, and
 * onPostResume records the last run date. onDestroy cancels the API's requests, stops the tracker
 * and marks the activity destroyed.
 */
package done.lumi.activity;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

import done.lumi.LumiApplication;
import done.lumi.api.LumiApi;
import done.lumi.preferences.LumiPreferences;

public abstract class LumiActivity extends TrackingActivity {
    private boolean destroyed;
    private AccessTokenTracker accessTokenTracker;
    private LumiApi api;
    private boolean restoredFromState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each activity builds its own API instance; getApi hands it to subclasses, and onDestroy
        // cancels its requests.
        api = LumiApplication.getInstance().createApiWithOwner(this, this);
        restoredFromState = savedInstanceState != null;

        // The tracker's callback runs whenever the SDK's current token changes, until onDestroy
        // stops it.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                final LumiPreferences preferences = LumiPreferences.forContext(LumiActivity.this);

                // With no previous token nothing is stored or sent, even when a new token has
                // arrived.
                if (oldAccessToken == null) {
                    Log.d("LumiActivity", "User was not authenticated with Facebook.");
                } else {
                    if (currentAccessToken == null || currentAccessToken.isExpired()) {
                        Log.d("LumiActivity", "Facebook auth token expired or revoked.");
                        preferences.setFacebookAuthToken(null);
                    }

                    // This runs after the clearing above, so an expired but non-null token is
                    // compared against null. For example, an expired token "abc" first clears the
                    // stored value, then differs from null, so "abc" is stored and sent again.
                    if (currentAccessToken != null && !currentAccessToken.getToken().equals(preferences.getFacebookAuthToken())) {
                        Log.d("LumiActivity", "Requesting update of Facebook auth token.");
                        final String newToken = currentAccessToken.getToken();
                        final String oldToken = preferences.getFacebookAuthToken();
                        // Store the new token up front; the old one is restored if the update fails.
                        preferences.setFacebookAuthToken(newToken);
                        LumiApplication
                                .getInstance()
                                .createApiWithOwner(LumiActivity.this, this)
                                .attachFacebook(
                                        newToken,
                                        this::logTokenUpdated,
                                        error -> onTokenUpdateError(preferences, oldToken, error));
                    }
                }
            }

            private void logTokenUpdated(Boolean aVoid) {
                Log.d("LumiActivity", "Facebook token updated successfully.");
            }

            private void onTokenUpdateError(LumiPreferences preferences, String oldToken, VolleyError error) {
                Log.w("LumiActivity", "Error whilst updating Facebook auth token.", error);
                preferences.setFacebookAuthToken(oldToken);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so a screen left in the back stack closes itself when it
        // returns to the front.
        if (LumiApplication.getInstance().isResetNeeded()) {
            Log.d("LumiActivity", "Finishing " + getLocalClassName() + " due to app reset.");
            finish();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Saved after each resume of any subclass, so the date follows the latest time one of
        // these screens reached the foreground.
        LumiPreferences.forContext(this).saveLastRunDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        api.cancelRequests();
        accessTokenTracker.stopTracking();
        // isDestroyed reports this flag, which is set only after the superclass teardown, the
        // request cancellation and the tracker stop.
        destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public LumiApi getApi() {
        return api;
    }

}
