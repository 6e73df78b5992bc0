/*
 * Handles "share_complete" messages. It fetches the brick named by the message's discover_hash and
 * hands it to the saved-items sync database for an asynchronous save stamped with the current
 * time.
 */
package done.lumi.gcm.handler;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;

import done.lumi.LumiApplication;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UrlShareCompleteHandler implements GcmHandler {

    @Override
    public boolean matchesAction(String action) {
        return action.equals("share_complete");
    }

    @Override
    public void handle(Context context, LumiApi api, Bundle data) {
        String discoverHash = data.getString("discover_hash");
        if (discoverHash == null) {
            // The RuntimeException is not caught here or in GcmListenerService, so it leaves
            // onMessageReceived.
            throw new RuntimeException("Got url share complete notification without a discover hash.");
        }

        RequestFuture<Brick> result = RequestFuture.newFuture();
        api.getBrick(discoverHash, result, result);
        try {
            // Waits up to 30 seconds; on interruption, error or timeout the failure is logged and
            // nothing is saved.
            Brick brick = result.get(30, TimeUnit.SECONDS);
            long now = System.currentTimeMillis();
            // The current time in milliseconds is passed as the save timestamp.
            LumiApplication.getInstance().getSavedSyncDb().saveBrickAsync(brick, null, null, now);
        } catch (InterruptedException e) {
            Log.e(TAG, "API request was interrupted.", e);
        } catch (ExecutionException | TimeoutException e) {
            Log.e(TAG, "Failed to fetch brick with discover hash: " + discoverHash);
        }
    }

    private static final String TAG = "UrlShareCompleteHandler";
}
