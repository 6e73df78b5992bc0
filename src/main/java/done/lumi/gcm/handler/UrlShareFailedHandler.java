/*
 * Turns a "share_failed" push message into a system notification for the shared URL and then
 * records an analytics event. A dispatcher is expected to call matchesAction first and call handle
 * only on a match. handle reads the "url" extra, takes an id from the shared rotating counter,
 * builds the notification and posts it, then sends the event.
 */
package done.lumi.gcm.handler;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.ProfileActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.utils.NotificationUtils;

public class UrlShareFailedHandler implements GcmHandler {
  /**
   * Shared by every instance; only nextNotificationId reads or changes it.
   */
  private static int notificationCounter = 0;

  @Override
  public boolean matchesAction(String action) {
    return action.equals("share_failed");
  }

  @Override
  public void handle(@NonNull Context context, @NonNull LumiApi api, @NonNull Bundle extras) {
    String url = extras.getString("url");
    // A missing url throws before anything is shown or tracked.
    if (url == null) {
      throw new RuntimeException("Got url share failed notification without a url.");
    }

    int id = nextNotificationId();
    NotificationUtils.getNotificationManager(context).notify(id, buildNotification(context, url));

    Analytics.eventTracker(LumiApplication.getInstance().getSecondaryTracker(),
        Analytics.Category.Notifications, Analytics.Action.ShowUrlShareFailedNotification).send();
  }

  private Notification buildNotification(@NonNull Context context, @NonNull String url) {
    long time = System.currentTimeMillis();

    // Tapping the notification fires a view intent for the raw url, wrapped by NotificationUtils
    // together with ProfileActivity.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    PendingIntent pi = NotificationUtils.createActivityPendingIntent(context, ProfileActivity.class, intent);

    return new NotificationCompat.Builder(context)
        .setColor(context.getResources().getColor(R.color.color_primary_dark))
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(context.getString(R.string.non_lumi_tweet))
        .setContentText(url)
        .setContentIntent(pi)
        .setCategory(Notification.CATEGORY_SOCIAL)
        .setVisibility(Notification.VISIBILITY_PUBLIC)
        .setAutoCancel(true)
        .setWhen(time)
        .setPriority(Notification.PRIORITY_DEFAULT)
        .build();
  }

  private static int nextNotificationId() {
    ++notificationCounter;
    // Keeps ids in 10 through 19. Calls yield 11, 12 … 19, then the counter wraps to 0 and yields
    // 10, so the eleventh call reuses id 11 and replaces the first notification if it is still
    // shown.
    if (notificationCounter >= 10) {
      notificationCounter = 0;
    }
    return notificationCounter + 10;
  }
}
