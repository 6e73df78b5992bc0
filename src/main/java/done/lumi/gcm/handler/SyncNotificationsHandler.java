/*
 * Turns a "sync_notifications" message into an ordered broadcast of done.lumi.SyncNotifications
 * that only receivers holding the sync permission receive; the message data and API are unused.
 */
package done.lumi.gcm.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import done.lumi.api.LumiApi;

public class SyncNotificationsHandler implements GcmHandler {

    @Override
    public boolean matchesAction(String action) {
        // Constant-first equals returns false for a null action instead of throwing.
        return "sync_notifications".equals(action);
    }

    @Override
    public void handle(Context context, LumiApi api, Bundle data) {
        context.sendOrderedBroadcast(
                new Intent("done.lumi.SyncNotifications"),
                "done.lumi.permission.SYNC_NOTIFICATIONS_PERMISSION");
    }
}
