/*
 * Shows a once-a-day notification listing digest bricks, driven by alarms delivered to this
 * IntentService on its worker thread. scheduleAlarm sets an inexact hourly alarm. Each firing runs
 * showDigest, which needs network, an account and the user's setting. It then shows the digest
 * only after the digest hour, and only if no digest was recorded since that hour today. The
 * notification's remind-later action cancels it and sets a one-shot alarm an hour away, whose
 * delivery shows the digest again without the time check. The timestamp saved after each display
 * is the state shared between these runs.
 */
package done.lumi;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.NotificationCompat.InboxStyle;
import android.text.Html;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;

import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.requests.BricksRequest;
import done.lumi.auth.LumiAuth;
import done.lumi.preferences.LumiPreferences;
import done.lumi.timeline.TimelineDigestActivity;
import done.lumi.utils.NetworkUtils;
import done.lumi.utils.NotificationUtils;
import done.lumi.utils.Resources;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DigestNotificationService extends IntentService {
    private static final String TAG = "DigestService";
    /**
     * The three actions share a component and request code; PendingIntent identity includes the
     * action, so each gets its own PendingIntent.
     */
    private static final String ACTION_ALARM = "lumi.done.ACTION_ALARM";
    private static final String ACTION_SNOOZE = "lumi.done.ACTION_SNOOZE";
    private static final String ACTION_SNOOZE_ALARM = "lumi.done.ACTION_SNOOZE_ALARM";
    private static final int SNOOZE_DELAY_MINUTES = 60;
    private static final int DIGEST_HOUR = 7;
    /**
     * The same id is used for notify and cancel, so snoozing removes the shown digest and a new
     * digest replaces an old one.
     */
    private static final int NOTIFICATION_ID = 4;
    private static final int APPROXIMATE_ALARM_DELAY_MINUTES = 15;
    /**
     * Repeat period of the main alarm; the hour-of-day check in shouldShowDigest keeps these
     * hourly firings to one display per day.
     */
    private static final long DIGEST_INTERVAL = TimeUnit.HOURS.toMillis(1);

    private static final int ALARM_REQUEST_CODE = 1358123321;

    public static void scheduleAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createServiceIntent(context, ACTION_ALARM);

        long now = System.currentTimeMillis();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(now);
        nowCalendar.add(Calendar.MINUTE, APPROXIMATE_ALARM_DELAY_MINUTES);
        Log.d(TAG, "Creating an alarm for digest notifications for time: " + nowCalendar.getTime());

        // RTC does not wake the device, so a firing while asleep is delivered at the next wake.
        // Calling this again with the same PendingIntent replaces the earlier alarm rather than
        // adding a second one.
        manager.setInexactRepeating(AlarmManager.RTC, nowCalendar.getTimeInMillis(), DIGEST_INTERVAL, pi);
    }

    public DigestNotificationService() {
        super("DigestNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        // Any other action, including none, falls through and does nothing.
        if (ACTION_ALARM.equals(action)) {
            Log.d(TAG, "Trying to build a digest notification: " + System.currentTimeMillis());
            showDigest(false);
        } else if (ACTION_SNOOZE.equals(action)) {
            Log.d(TAG, "Handling a digest notification snooze");
            snooze();
        } else if (ACTION_SNOOZE_ALARM.equals(action)) {
            Log.d(TAG, "Trying to build a snoozed digest notification: " + System.currentTimeMillis());
            showDigest(true);
        }
    }

    private void showDigest(boolean force) {
        if (canShowDigest()) {
            // force skips only the time-of-day and already-shown checks; network, account and user
            // setting still apply.
            if (force || shouldShowDigest()) {
                Brick[] bricks;
                try {
                    bricks = fetchBricks();
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    Log.w(TAG, "failed to fetch a digest", e);
                    return;
                }
                if (bricks.length == 0) {
                    Log.d(TAG, "no bricks in the digest, skipping the notification");
                } else {
                    Analytics.eventTracker(LumiApplication.getInstance().getSecondaryTracker(),
                            Analytics.Category.Notifications, Analytics.Action.NotificationDigest).send();

                    Log.d(TAG, "displaying a digest notification");
                    LumiPreferences preferences = LumiPreferences.forContext(this);
                    NotificationUtils.getNotificationManager(this).notify(NOTIFICATION_ID, buildNotification(bricks));
                    // Recorded after notify. shouldShowDigest compares this value with today's
                    // digest hour, so a snoozed display also blocks further hourly ones that day.
                    preferences.setDigestNotificationTimestamp(System.currentTimeMillis());
                }
            }
        }
    }

    private void snooze() {
        // Snooze arrives from the notification's action button, so the shown digest is dismissed
        // first.
        NotificationUtils.getNotificationManager(this).cancel(NOTIFICATION_ID);

        long now = System.currentTimeMillis();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(now);
        nowCalendar.add(Calendar.MINUTE, SNOOZE_DELAY_MINUTES);
        Log.d(TAG, "Creating an alarm for snoozed digest notifications for time: " + nowCalendar.getTimeInMillis());

        Analytics.eventTracker(LumiApplication.getInstance().getSecondaryTracker(),
                Analytics.Category.Notifications, Analytics.Action.NotificationDigestSnooze).send();

        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // One-shot alarm; a second snooze within the hour replaces the pending one, since the
        // PendingIntent is the same.
        manager.set(AlarmManager.RTC, nowCalendar.getTimeInMillis(), createServiceIntent(this, ACTION_SNOOZE_ALARM));
    }

    private Notification buildNotification(Brick[] bricks) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // Example: 6 bricks give 4 title lines, a line for the 2 more, and the expanded title;
        // with 4 or fewer, no extra line or expanded title is set.
        int max = 4;
        int size = Math.min(max, bricks.length);
        List<Brick> sub = Arrays.asList(bricks).subList(0, size);

        for (Brick brick : sub) {
            CharSequence text = Html.fromHtml(getString(R.string.common__source_and_title, brick.getSite().getDisplayName(), brick.getTitle()));
            inboxStyle.addLine(text);
        }

        int delta = bricks.length - size;
        if (delta > 0) {
            inboxStyle.addLine(getString(R.string.notifications__x_more, delta));
            inboxStyle.setBigContentTitle(getString(R.string.notifications_digest__subtitle));
        }

        // The collapsed text counts all bricks, not only the listed ones. Tapping opens the digest
        // timeline and auto-cancel dismisses the notification, while the remind-later action
        // routes ACTION_SNOOZE back to this service.
        return new NotificationCompat.Builder(this)
                .setColor(Resources.getColor(this, R.color.lumi_green))
                .setSmallIcon(R.drawable.ic_lumi_notification)
                .setContentTitle(getString(R.string.notifications_digest__title))
                .setContentText(getString(R.string.notifications__x_notifications, bricks.length))
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(createContentIntent())
                .addAction(R.drawable.ic_action_time_alarm_light, getString(R.string.common__remind_later), createServiceIntent(this, ACTION_SNOOZE))
                .setStyle(inboxStyle)
                .build();
    }

    private PendingIntent createContentIntent() {
        Intent intent = new Intent(this, TimelineDigestActivity.class);
        intent.putExtra("fromNotificationType", true);
        // Shares the request code with the service intents, but an activity PendingIntent is
        // distinct from service ones; FLAG_UPDATE_CURRENT refreshes the extra on an existing one.
        return PendingIntent.getActivity(this, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createServiceIntent(Context context, String action) {
        Intent intent = new Intent(context, DigestNotificationService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Brick[] fetchBricks() throws InterruptedException, ExecutionException, TimeoutException {
        Context context = this;
        LumiApi api = LumiApplication.getInstance().createApiWithOwner(context, this);
        // The future serves as both success and error listener, so a Volley error surfaces from
        // get as an ExecutionException.
        RequestFuture<BricksRequest.BricksResult> future = RequestFuture.newFuture();
        api.getDigest(future, future);
        // Blocking is acceptable because onHandleIntent runs off the main thread; after 30 seconds
        // a TimeoutException abandons this attempt.
        BricksRequest.BricksResult result = future.get(30L, TimeUnit.SECONDS);
        return result.getBricks();
    }

    private boolean shouldShowDigest() {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar sevenAmCalendar = getSevenAmOf(nowCalendar);
        LumiPreferences preferences = LumiPreferences.forContext(this);
        // Example: at 06:30 the digest hour of 07:00 is still ahead, so nothing shows; at exactly
        // 07:00:00.000, after is false and the check passes.
        if (sevenAmCalendar.after(nowCalendar)) {
            Log.d(TAG, "Too early to display, skipping a digest notification");
            return false;
        } else if (preferences.getDigestNotificationTimestamp() > sevenAmCalendar.getTimeInMillis()) {
            Log.d(TAG, "Already displayed, skipping a digest notification");
            return false;
        }
        return true;
    }

    /**
     * Same calendar day as the given time, with the clock set to DIGEST_HOUR:00:00.000 in the
     * default time zone.
     */
    private Calendar getSevenAmOf(Calendar nowCalendar) {
        Calendar sevenAmCalendar = Calendar.getInstance();
        sevenAmCalendar.setTimeInMillis(nowCalendar.getTimeInMillis());
        sevenAmCalendar.set(Calendar.HOUR_OF_DAY, DIGEST_HOUR);
        sevenAmCalendar.set(Calendar.MINUTE, 0);
        sevenAmCalendar.set(Calendar.SECOND, 0);
        sevenAmCalendar.set(Calendar.MILLISECOND, 0);
        return sevenAmCalendar;
    }

    private boolean canShowDigest() {
        if (!NetworkUtils.isConnected()) {
            Log.d(TAG, "No network, skipping a digest notification");
            return false;
        } else if (LumiAuth.getLumiAccount(this) == null) {
            Log.d(TAG, "No account, skipping a digest notification");
            return false;
        } else if (!LumiPreferences.forContext(this).isDigestNotificationEnabled()) {
            Log.d(TAG, "Disabled by the user, skipping a digest notification");
            return false;
        }

        return true;
    }
}
