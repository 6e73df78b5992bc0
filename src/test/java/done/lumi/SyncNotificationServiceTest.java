/*
 * Runs the notification sync service as the signed-in seeded user against the test API server,
 * then reads what the shadow NotificationManager holds. The first test dismisses the posted
 * notification through its delete intent and checks that a second sync posts nothing. The second
 * turns off comment notifications for liked stories and checks that nothing is posted while the
 * pending flag is still set.
 */
package done.lumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import done.lumi.preferences.LumiPreferences;

import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New notifications fetched in the background and shown as one system notification. */
@RunWith(RobolectricTestRunner.class)
public class SyncNotificationServiceTest {
    @Rule
    public final AppStart start = new AppStart("alice");
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The service is built and created, then its onHandleIntent runs on a side thread, as its own
     * worker would run it, while AppStart keeps the main looper going.
     */
    private void sync() {
        Intent intent = new Intent(app, SyncNotificationService.class);
        SyncNotificationService service = Robolectric.buildService(SyncNotificationService.class, intent).create().get();
        AppStart.aside(() -> service.onHandleIntent(intent));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void oneNotificationShowsTheNewCommentAndOnceDismissedItIsNotShownAgain() throws Exception {
        // Alice has a like and a comment by Bob on a page she liked.
        sync();

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Bob Okafor", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(LumiPreferences.forContext(app).isNotificationPending());

        // Sending the delete intent acts as the user swiping the notification away.
        posted.get(0).deleteIntent.send();
        // Bob's comment on the comet page, two hours after it came out.
        Date commented = Date.from(Instant.parse("2024-03-07T10:24:00Z"));
        // The dismissal is handled asynchronously, so the test waits until the stored latest
        // notification date equals the comment's time.
        AppStart.waitFor(() -> commented.equals(LumiPreferences.forContext(app).getLatestNotificationDate()));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The shadow's list was cleared just before, so anything found afterwards was posted by
        // this second sync.
        sync();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void commentsTheUserOptedOutOfAreNotShown() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("comment_notifications_story_i_liked", "never").commit();

        sync();

        assertTrue(notifications().isEmpty());
        assertTrue(LumiPreferences.forContext(app).isNotificationPending());
    }
}
