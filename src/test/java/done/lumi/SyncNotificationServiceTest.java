package done.lumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New notifications fetched in the background and shown as one system notification. */
@RunWith(RobolectricTestRunner.class)
public class SyncNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("alice", "alice-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the service's work on a thread of its own, as IntentService does, while the main looper answers. */
    private void sync() throws InterruptedException {
        Intent intent = new Intent(app, SyncNotificationService.class);
        SyncNotificationService service = Robolectric.buildService(SyncNotificationService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        for (long deadline = System.currentTimeMillis() + 20_000; worker.isAlive() && System.currentTimeMillis() < deadline; ) {
            AppStart.settle(50);
        }
        assertFalse("timed out", worker.isAlive());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void oneNotificationShowsTheNewCommentAndDismissingItRecordsItsDate() throws Exception {
        // Alice has a like and a comment by Bob on a page she liked.
        sync();

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Bob Okafor", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(LumiPreferences.forContext(app).isNotificationPending());

        posted.get(0).deleteIntent.send();
        AppStart.settle(200);
        // Bob's comment on the comet page, two hours after it came out.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(format.parse("20240307102400"), LumiPreferences.forContext(app).getLatestNotificationDate());
    }

    @Test
    public void commentsTheUserOptedOutOfAreNotShown() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("comment_notifications_story_i_liked", "never").commit();

        sync();

        assertTrue(notifications().isEmpty());
        assertTrue(LumiPreferences.forContext(app).isNotificationPending());
    }

    @Test
    public void notificationsAlreadySeenAreNotShownAgain() throws Exception {
        sync();
        notifications().get(0).deleteIntent.send();
        AppStart.settle(200);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        sync();

        assertTrue(notifications().isEmpty());
    }
}
