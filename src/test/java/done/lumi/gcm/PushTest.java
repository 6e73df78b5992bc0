/*
 * Robolectric tests of push handling. GcmRegistrationIntentService fetches an instance token and
 * records in GcmPreferences whether the server accepted it, and the instance-ID listener starts
 * that service again. GcmListenerService sends each incoming message to a handler chosen by its
 * "action" extra. The deliver helper builds a message addressed to the signed-in user's id and
 * runs the listener through AppStart.aside. Results are read back from the shadow
 * NotificationManager, the queue of started services, the preferences and the saved-pages
 * database.
 */
package done.lumi.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import java.util.List;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.SyncNotificationService;
import done.lumi.activity.DeviceContacts;
import done.lumi.pageaction.SavedSyncDb;
import done.lumi.preferences.GcmPreferences;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.ProfilePreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: the token registered with the server, and messages handed to their handlers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Built with null, so each test signs in the user it needs.
     */
    @Rule
    public final AppStart start = new AppStart(null);
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a message for the signed-in user as the push service does, and waits for its handlers. */
    private static void deliver(String action, String... extras) {
        // user_id defaults to the signed-in user's id so that the listener accepts the message; a
        // later "user_id" pair replaces it, because putExtra overwrites a key.
        Intent message = new Intent().putExtra("action", action)
                .putExtra("user_id", String.valueOf(ProfilePreferences.forContext(RuntimeEnvironment.getApplication()).getId()));
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        // A fresh listener service is built for every delivery.
        GcmListenerService service = Robolectric.buildService(GcmListenerService.class).create().get();
        AppStart.aside(() -> service.onMessageReceived("sender", message.getExtras()));
    }

    /**
     * Returns every notification posted so far in this test, which is why a message that posts
     * nothing leaves the list empty.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notificationTitled(String title) {
        for (Notification notification : notifications()) {
            // Matches on the notification's title extra and returns null when none matches, so a
            // missing notification fails as a NullPointerException at the caller.
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void theTokenIsRegisteredWithTheServerAndARefreshRegistersAgain() throws Exception {
        AppStart.signIn("alice");
        GcmRegistrationIntentService.start(app);
        // start only queues the intent; Robolectric does not run services, so the test takes the
        // intent and calls onHandleIntent itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), start.getComponent().getClassName());
        GcmRegistrationIntentService service = Robolectric.buildService(GcmRegistrationIntentService.class, start).create().get();

        AppStart.aside(() -> service.onHandleIntent(start));

        GcmPreferences prefs = GcmPreferences.forContext(app);
        assertTrue(prefs.isSentTokenToServer());
        // The stored token must equal what InstanceID returns for the app's sender id with the
        // "GCM" scope.
        assertEquals(InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null),
                prefs.getRegistrationToken());

        // Starting the listener service must queue the registration service again.
        Robolectric.buildService(LumiInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(GcmRegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aFailedRegistrationIsRecordedAsNotSent() {
        AppStart.signIn("alice");
        // With the server stopped, the registration request cannot succeed.
        start.server.stop();
        GcmRegistrationIntentService service = Robolectric.buildService(GcmRegistrationIntentService.class).create().get();

        AppStart.aside(() -> service.onHandleIntent(new Intent()));

        // A failed registration leaves the sent flag false and stores no token.
        assertFalse(GcmPreferences.forContext(app).isSentTokenToServer());
        assertNull(GcmPreferences.forContext(app).getRegistrationToken());
    }

    @Test
    public void eachMessageGoesToTheHandlerOfItsAction() {
        AppStart.signIn("alice");
        // Alice follows Bob already, so the notification has no follow-back button.
        deliver("followed", "follower_id", "2", "follower_name", "Bob Okafor");
        // actions is null when the notification carries no buttons at all.
        assertNull(notificationTitled("Bob Okafor").actions);

        deliver("share_complete", "discover_hash", "p07");
        SavedSyncDb saved = LumiApplication.getInstance().getSavedSyncDb();
        // The shared page is saved asynchronously, so the test waits for the database to hold an
        // entry before reading the first one.
        AppStart.waitFor(() -> saved.getEntryCount() > 0);
        assertEquals("p07", saved.loadBricks(1, null).get(0).getId());

        deliver("share_failed", "url", "https://news.example/b");
        assertEquals("https://news.example/b",
                notificationTitled(app.getString(R.string.non_lumi_tweet)).extras.getString(Notification.EXTRA_TEXT));

        // Stores an auth first, so that clearing it on twitter_deauthorized can be observed.
        LumiPreferences.forContext(app).setTwitterAuth(new LumiPreferences.TwitterAuth("tok", "secret"));
        deliver("twitter_deauthorized");
        assertNull(LumiPreferences.forContext(app).getTwitterAuth());

        deliver("sync_notifications");
        // peekNextStartedService leaves the intent queued, and getNextStartedService then takes
        // the same one.
        AppStart.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(SyncNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aMessageForAnotherUserIsDropped() {
        AppStart.signIn("alice");
        // This "user_id" pair replaces the default one, so the message addresses a user other than
        // the one signed in.
        deliver("share_failed", "user_id", "3", "url", "https://news.example/c");

        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aContactWhoJoinedIsAnnounced() {
        // Carol's address book holds Bob, whom she does not follow yet.
        AppStart.signIn("carol");
        // Installs the device contacts before the message arrives, so the joiner check has an
        // address book to read.
        DeviceContacts.install(true);

        deliver("check_joiners");

        assertEquals(app.getString(R.string.notification_joined_content), notificationTitled("Bob Okafor").extras.getString(Notification.EXTRA_TEXT));
    }
}
