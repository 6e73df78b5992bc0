package done.lumi.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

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
import done.lumi.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: the token registered with the server, and messages handed to their handlers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper, where Volley answers, until the thread is done. */
    static void runAside(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        for (long deadline = System.currentTimeMillis() + 20_000; thread.isAlive() && System.currentTimeMillis() < deadline; ) {
            AppStart.settle(50);
        }
        assertFalse("timed out", thread.isAlive());
    }

    private Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }

    /** Delivers a message as the push service does and waits for its handlers. */
    private void deliver(String action, String... extras) throws InterruptedException {
        Intent message = new Intent()
                .putExtra("action", action)
                .putExtra("user_id", String.valueOf(ProfilePreferences.forContext(app).getId()));
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        GcmListenerService service = Robolectric.buildService(GcmListenerService.class).create().get();
        runAside(() -> service.onMessageReceived("sender", message.getExtras()));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notificationTitled(String title) {
        for (Notification notification : notifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void theTokenIsRegisteredWithTheServerAndARefreshRegistersAgain() throws Exception {
        AppStart.signIn("alice", "alice-pass");
        GcmRegistrationIntentService.start(app);
        Intent start = nextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), start.getComponent().getClassName());
        GcmRegistrationIntentService service = Robolectric.buildService(GcmRegistrationIntentService.class, start).create().get();

        runAside(() -> service.onHandleIntent(start));

        GcmPreferences prefs = GcmPreferences.forContext(app);
        assertTrue(prefs.isSentTokenToServer());
        assertEquals(InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null),
                prefs.getRegistrationToken());

        Robolectric.buildService(LumiInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(GcmRegistrationIntentService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void aFailedRegistrationIsRecordedAsNotSent() throws Exception {
        AppStart.signIn("alice", "alice-pass");
        server.stop();
        GcmRegistrationIntentService service = Robolectric.buildService(GcmRegistrationIntentService.class).create().get();

        runAside(() -> service.onHandleIntent(new Intent()));

        assertFalse(GcmPreferences.forContext(app).isSentTokenToServer());
        assertNull(GcmPreferences.forContext(app).getRegistrationToken());
        server = AppStart.server();
    }

    @Test
    public void eachMessageGoesToTheHandlerOfItsAction() throws Exception {
        AppStart.signIn("alice", "alice-pass");
        // Alice follows Bob already, so the notification has no follow-back button.
        deliver("followed", "follower_id", "2", "follower_name", "Bob Okafor");
        assertNull(notificationTitled("Bob Okafor").actions);

        deliver("share_complete", "discover_hash", "p07");
        SavedSyncDb saved = LumiApplication.getInstance().getSavedSyncDb();
        for (int i = 0; i < 50 && saved.getEntryCount() == 0; i++) {
            AppStart.settle(20);
        }
        assertEquals("p07", saved.loadBricks(1, null).get(0).getId());

        deliver("share_failed", "url", "https://news.example/b");
        assertEquals("https://news.example/b",
                notificationTitled(app.getString(R.string.non_lumi_tweet)).extras.getString(Notification.EXTRA_TEXT));

        LumiPreferences.forContext(app).setTwitterAuth(new LumiPreferences.TwitterAuth("tok", "secret"));
        deliver("twitter_deauthorized");
        assertNull(LumiPreferences.forContext(app).getTwitterAuth());

        deliver("sync_notifications");
        AppStart.settle(200);
        assertEquals(SyncNotificationService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void aContactWhoJoinedIsAnnounced() throws Exception {
        // Carol's address book holds Bob, whom she does not follow yet.
        AppStart.signIn("carol", "carol-pass");
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        LumiPreferences.forContext(app).setAllowContactsUpload(true);

        deliver("check_joiners");

        assertEquals(app.getString(R.string.notification_joined_content),
                notificationTitled("Bob Okafor").extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aMessageForAnotherUserIsDropped() throws Exception {
        AppStart.signIn("alice", "alice-pass");
        Intent message = new Intent().putExtra("action", "share_failed").putExtra("user_id", "3").putExtra("url", "https://news.example/c");
        GcmListenerService service = Robolectric.buildService(GcmListenerService.class).create().get();

        runAside(() -> service.onMessageReceived("sender", message.getExtras()));

        assertTrue(notifications().isEmpty());
    }
}
