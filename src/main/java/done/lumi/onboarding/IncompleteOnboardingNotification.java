/*
 * Shows a one-off reminder notification when onboarding is still unfinished some time after the
 * device regains connectivity. The receiver is switched on and off as a manifest component through
 * setRecoveryCheckEnabled, and enabling it also sends it an explicit broadcast so the check starts
 * at once. Each connectivity change goes through handleConnectivityChange, which either stops
 * everything, schedules a delayed checkAndNotify on a shared static Handler, or cancels the
 * pending check. The lock guards the lazily created Handler and the single pending Runnable, so at
 * most one delayed check is tracked at a time.
 */
package done.lumi.onboarding;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.LaunchActivity;
import done.lumi.analytics.Analytics;
import done.lumi.preferences.LumiPreferences;
import done.lumi.utils.NetworkUtils;

import java.util.concurrent.TimeUnit;

/**
 * Check if onboarding was incomplete after 5 minutes
 * of connectivity being regained while offline.
 *
 * The {@link #RECOVERY_DELAY_MILLIS} is the delay between getting
 * connectivity and checking if onboarding is complete.
 *
 * If the check finds that onboarding is still incomplete,
 * a friendly notification is shown to prompt onboarding completion.
 */
public class IncompleteOnboardingNotification extends BroadcastReceiver {

    /**
     * Five minutes, that is 300,000 ms, which the scheduling log prints as 300 seconds.
     */
    private static final long RECOVERY_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(5);

    /**
     * Created lazily by getHandler and shared by all receiver instances, because the framework
     * creates a new receiver object for each broadcast.
     */
    private static Handler sHandler;
    private static final Object lock = new Object();
    /**
     * The delayed check currently posted on sHandler, or null when none is tracked;
     * cancelScheduledCheck needs this reference to remove the callback.
     */
    private static volatile Runnable pendingRecoveryTask;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver is also reached by the explicit self-broadcast, which has no action, so
        // that intent is handled like a connectivity change here.
        if (intent.getAction() != null
                && !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Log.w("ConnectivityChange", "Received unexpected intent action: " + intent.getAction());
            return;
        }
        boolean connected = NetworkUtils.isConnected();
        handleConnectivityChange(context, connected);
    }

    /**
     * new Handler() binds to the looper of the thread making the first call, so the delayed check
     * later runs on that same thread.
     */
    private static Handler getHandler() {
        synchronized (lock) {
            if (sHandler == null) {
                sHandler = new Handler();
            }

            return sHandler;
        }
    }

    /*package*/ void handleConnectivityChange(Context context, boolean connected) {
        Log.v("ConnectivityChange", "Connectivity changed, connected = " + connected);

        if (LumiPreferences.forContext(context).hasCompletedOnboarding()) {
            Log.d("ConnectivityChange", "User has already completed onboarding, nothing else to do.");
            hideRecoveryNotification(context);
            // Disabling the component stops further connectivity broadcasts from reaching this
            // receiver.
            setRecoveryCheckEnabled(context, false);

        } else if (connected) {
            Log.d("ConnectivityChange", "User is now connected, scheduling recovery notification (expected in " + RECOVERY_DELAY_MILLIS/1000 + " seconds).");
            scheduleRecoveryCheck(context, RECOVERY_DELAY_MILLIS);

        } else {
            Log.d("ConnectivityChange", "User is now disconnected, delay notification until we get connectivity back.");
            cancelScheduledCheck();
        }
    }

    private void scheduleRecoveryCheck(final Context context, long delayMillis) {
        synchronized (lock) {
            // Cancelling first means repeated connect events restart the full delay rather than
            // stacking several checks.
            cancelScheduledCheck();
            final Runnable recovery = () -> checkAndNotify(context);
            pendingRecoveryTask = recovery;
            getHandler().postDelayed(pendingRecoveryTask, delayMillis);
        }
    }

    /*package*/ final void checkAndNotify(Context context) {
        if (!LumiPreferences.forContext(context).hasCompletedOnboarding()) {
            showRecoveryNotification(context);
        } else {
            Log.i("ConnectivityChange", "Onboarding completed, skipping notification.");
        }
        setRecoveryCheckEnabled(context, false);
    }

    /**
     * Does nothing when no check is tracked, so it can be called freely from the disconnected and
     * completed paths.
     */
    protected void cancelScheduledCheck() {
        synchronized (lock) {
            if (isCheckScheduled()) {
                getHandler().removeCallbacks(pendingRecoveryTask);
                pendingRecoveryTask = null;
            }
        }
    }

    protected boolean isCheckScheduled() {
        synchronized (lock) {
            return pendingRecoveryTask != null;
        }
    }

    private void showRecoveryNotification(Context context) {
        Log.d("ConnectivityChange", "Show onboarding recovery notification.");
        Analytics.eventTracker(LumiApplication.getInstance().getSecondaryTracker(), Analytics.Category.Onboarding,
                Analytics.Action.OnboardingRecoveryNotificationShown, "shown", 1L).send();

        // The custom action lets LaunchActivity tell that it was opened from this notification.
        final Intent openOnboardingIntent = new Intent(context, LaunchActivity.class);
        openOnboardingIntent.setAction("open_from_onboarding_notification");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // updates its extras instead of creating a new one.
        final PendingIntent openOnboardingPendingIntent = PendingIntent.getActivity(
                context, 0, openOnboardingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String title = context.getString(R.string.notification_offline_title);
        final String body = context.getString(R.string.notification_offline_text);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setColor(context.getResources().getColor(R.color.theme_primary_light))
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentIntent(openOnboardingPendingIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_LOW)
                .setCategory(Notification.CATEGORY_PROMO)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setWhen(System.currentTimeMillis());

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The id 2 must match the id passed to cancel in cancelNotification, or the notification
        // could not be removed.
        notificationManager.notify(2, notificationBuilder.build());
    }

    private void hideRecoveryNotification(Context context) {
        cancelNotification(context);
        cancelScheduledCheck();
    }

    public static void cancelNotification(Context context) {
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(2);
    }

    /**
     * Uses DONT_KILL_APP so that changing the receiver's enabled state does not stop the running
     * app process.
     */
    public static void setRecoveryCheckEnabled(Context context, boolean enabled) {
        Log.i("ConnectivityChange", (enabled ? "Enabling" : "Disabling") + " offline onboarding recovery check.");
        ComponentName target = new ComponentName(context, IncompleteOnboardingNotification.class);
        context.getPackageManager().setComponentEnabledSetting(target,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
        if (enabled) {
            // This explicit intent has no action, and onReceive treats it as a connectivity
            // change, so the current connection state is checked immediately.
            sendSelfBroadcast(context);
        }
    }

    private static void sendSelfBroadcast(Context context) {
        context.sendBroadcast(new Intent(context, IncompleteOnboardingNotification.class));
    }
}
