/*
 * Handles two broadcast actions for comment notifications: one starts SyncNotificationService, and
 * the other stores the date of the dismissed notification in preferences. When the user has turned
 * off notifications for the app, neither action runs and an analytics event is sent instead.
 */
package done.lumi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import done.lumi.analytics.Analytics;
import done.lumi.preferences.LumiPreferences;

import java.util.Date;

public class SyncNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "SyncNotification";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The check comes before the switch, so a dismissal broadcast is also ignored while
        // notifications are blocked, and its date is not saved.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Analytics.eventTracker(LumiApplication.getInstance().getSecondaryTracker(),
                    Analytics.Category.Notifications,
                    Analytics.Action.NotificationBlocked, "comment notifications", 1L)
                    .send();
            return;
        }

        switch (action) {
            case "done.lumi.SyncNotifications":
                context.startService(new Intent(context, SyncNotificationService.class));
                break;
            case "done.lumi.CommentNotificationDismissed":
                Date notificationDate = (Date) intent.getSerializableExtra("last_notification_date");
                LumiPreferences.forContext(context).updateLatestNotificationDate(notificationDate);
                break;
            default:
                Log.w(TAG, "Invalid action received: " + action);
        }
    }
}
