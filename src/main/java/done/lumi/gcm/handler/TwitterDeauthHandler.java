/*
 * On a "twitter_deauthorized" message, clears the stored Twitter authorization and then resets and
 * reschedules the re-authorization popup, in that order. The message data and API are not used.
 */
package done.lumi.gcm.handler;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import done.lumi.api.LumiApi;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.PopupPreferences;

public class TwitterDeauthHandler implements GcmHandler {

    @Override
    public boolean matchesAction(String action) {
        return action.equals("twitter_deauthorized");
    }

    @Override
    public void handle(Context context, LumiApi api, Bundle data) {
        Log.d(TAG, "Received Twitter deauthorization message.");
        final LumiPreferences prefs = LumiPreferences.forContext(context);
        prefs.setTwitterAuth(null);
        final PopupPreferences popup = PopupPreferences.forContext(context);
        popup.resetReAuthPopup();
        popup.scheduleReAuthPopup();
    }

    private static final String TAG = "TwitterDeauthHandler";
}
