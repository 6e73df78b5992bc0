package done.lumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import done.lumi.server.ApiServer;
import done.lumi.timeline.TimelineDigestActivity;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The digest alarm as LaunchActivity schedules it, run at noon local time. */
@RunWith(RobolectricTestRunner.class)
public class DigestNotificationServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private TimeZone zone;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("alice", "alice-pass");
        // A zone where it is now about noon, past the 7:00 the digest waits for.
        zone = TimeZone.getDefault();
        long minutesNow = (System.currentTimeMillis() / 60_000) % (24 * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofTotalSeconds((int) (12 * 60 - minutesNow) * 60)));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    /** Runs the service the pending intent names, as the alarm would, on a worker thread as IntentService does. */
    private void fire(PendingIntent pending) throws InterruptedException {
        Intent intent = shadowOf(pending).getSavedIntent();
        DigestNotificationService service = Robolectric.buildIntentService(DigestNotificationService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        while (worker.isAlive()) {
            AppStart.settle(50);
        }
    }

    private Notification digest() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
    }

    @Test
    public void theAlarmPostsTheDigestSnoozeRemindsLaterAndOpeningShowsTheDigest() throws Exception {
        DigestNotificationService.scheduleAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        fire(alarms.getNextScheduledAlarm().operation);

        Notification notification = digest();
        assertNotNull(notification);
        assertEquals(app.getString(R.string.notifications_digest__title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        fire(notification.actions[0].actionIntent);
        assertEquals(null, digest());
        ShadowAlarmManager.ScheduledAlarm snooze = alarms.peekNextScheduledAlarm();
        long inMinutes = (snooze.triggerAtTime - System.currentTimeMillis()) / 60_000;
        assertTrue(inMinutes >= 58 && inMinutes <= 60);
        fire(snooze.operation);
        assertNotNull(digest());

        Intent open = shadowOf(digest().contentIntent).getSavedIntent();
        assertEquals(TimelineDigestActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotificationType", false));
    }
}
