/*
 * Checks the settings screen as "alice". Tapping the notification row in the preference list turns
 * off the followed-notification preference. The Twitter view stores a Twitter token and shows its
 * logged-in state. When the account is removed, the screen starts LaunchActivity with
 * FLAG_ACTIVITY_CLEAR_TASK, and it finishes itself on the next pause and resume.
 */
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final AppStart start = new AppStart("alice");
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchingOffANotificationTakesEffect() {
        // The precondition is that the preference starts enabled, so the tap below turns it off.
        assertTrue(LumiPreferences.forContext(app).isFollowedNotificationEnabled());
        ListView list = (ListView) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(android.R.id.list);
        // The preference list gets its adapter after setup, so the test waits for it.
        AppStart.waitFor(() -> list.getAdapter() != null);

        // Taps the row of the preference, as a person taps it in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && "followed_notification".equals(((Preference) item).getKey())) {
                // Passes the row's own view, position and id, as a real tap in the list does, so
                // the preference handles the click.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }

        assertFalse(LumiPreferences.forContext(app).isFollowedNotificationEnabled());
    }

    @Test
    public void twitterIsConnectedFromTheTwitterView() {
        View twitter = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.twitter_login_button);
        // The session is set before the tap; its token "tok" is what the stored Twitter auth is
        // checked against below.
        TwitterCore.setNextLogin(new TwitterSession(new TwitterAuthToken("tok", "secret")));

        // The tap goes to the inner view with id button, inside the Twitter view.
        twitter.findViewById(R.id.button).performClick();

        AppStart.waitFor(() -> LumiPreferences.forContext(app).getTwitterAuth() != null);
        assertEquals("tok", LumiPreferences.forContext(app).getTwitterAuth().token);
        AppStart.waitFor(() -> twitter.findViewById(R.id.logged_in).getVisibility() == View.VISIBLE);
    }

    @Test
    public void removingTheAccountGoesBackToOnboarding() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();

        // The account is removed behind the screen's back, with no callback, and the screen reacts
        // to the removal on its own.
        AccountManager.get(app).removeAccount(LumiAuth.getLumiAccount(app).getAccount(), null, null);

        AppStart.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so that the launcher replaces the whole task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The settings screen is finishing only after this pause and resume cycle.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }
}
