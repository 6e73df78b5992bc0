package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.auth.LumiAuth;
import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("alice", "alice-pass");
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        AppStart.settle(1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the preference row with the given key, as a person taps it in the list. */
    private void tap(String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void switchingOffANotificationTakesEffect() {
        assertTrue(LumiPreferences.forContext(app).isFollowedNotificationEnabled());

        tap("followed_notification");

        assertFalse(LumiPreferences.forContext(app).isFollowedNotificationEnabled());
    }

    @Test
    public void twitterIsConnectedFromTheTwitterView() {
        View twitter = activity.findViewById(R.id.twitter_login_button);
        TwitterCore.setNextLogin(new TwitterSession(new TwitterAuthToken("tok", "secret")));

        twitter.findViewById(R.id.button).performClick();
        AppStart.settle(1000);

        assertEquals("tok", LumiPreferences.forContext(app).getTwitterAuth().token);
        assertEquals(View.VISIBLE, twitter.findViewById(R.id.logged_in).getVisibility());
    }

    @Test
    public void removingTheAccountGoesBackToOnboarding() {
        AccountManager.get(app).removeAccount(LumiAuth.getLumiAccount(app).getAccount(), null, null);
        AppStart.settle(500);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }
}
