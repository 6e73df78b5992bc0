/*
 * Schedules the digest alarm, then runs each pending intent it leads to as the system would: the
 * alarm posts the digest under notification id 4, its first action snoozes it, the snooze alarm
 * posts it again, and its content intent opens the digest screen. The default time zone is moved
 * so local time is near noon, and tearDown restores it because TimeZone.setDefault changes it for
 * the whole JVM.
 */
package done.lumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import done.lumi.timeline.TimelineDigestActivity;

import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The digest alarm as LaunchActivity schedules it, run at noon local time. */
@RunWith(RobolectricTestRunner.class)
public class DigestNotificationServiceTest {
    @Rule
    public final AppStart start = new AppStart("alice");
    private final Context app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // A zone where it is now about noon, past the 7:00 the digest waits for.
        long minutesNow = (System.currentTimeMillis() / 60_000) % (24 * 60);
        // Epoch milliseconds count UTC time, so minutesNow is the UTC minute of the day, and an
        // offset of noon minus it puts local time at noon: at 15:30 UTC, minutesNow is 930 and the
        // offset is -210 minutes, or -03:30. The offset stays between -11:59 and +12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (12 * 60 - minutesNow) * 60)));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Runs the service the pending intent names, as the alarm would. */
    private void fire(PendingIntent pending) {
        Intent intent = shadowOf(pending).getSavedIntent();
        DigestNotificationService service = Robolectric.buildIntentService(DigestNotificationService.class, intent).create().get();
        // onHandleIntent is called directly on a side thread, while AppStart keeps running the
        // main looper, so any work the service posts to the main thread is run meanwhile.
        AppStart.aside(() -> service.onHandleIntent(intent));
    }

    private Notification digest() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
    }

    @Test
    public void theAlarmPostsTheDigestSnoozeRemindsLaterAndOpeningShowsTheDigest() {
        DigestNotificationService.scheduleAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        fire(alarms.getNextScheduledAlarm().operation);

        assertEquals(app.getString(R.string.notifications_digest__title), digest().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        fire(digest().actions[0].actionIntent);
        assertNull(digest());
        ShadowAlarmManager.ScheduledAlarm snooze = alarms.peekNextScheduledAlarm();
        // Integer division rounds down, so an alarm set 60 minutes ahead and read 1.5 s later
        // gives 59; hence the range rather than an exact 60.
        long inMinutes = (snooze.triggerAtTime - System.currentTimeMillis()) / 60_000;
        assertTrue(inMinutes >= 58 && inMinutes <= 60);
        fire(snooze.operation);
        assertNotNull(digest());

        Intent open = shadowOf(digest().contentIntent).getSavedIntent();
        assertEquals(TimelineDigestActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotificationType", false));
    }
}
