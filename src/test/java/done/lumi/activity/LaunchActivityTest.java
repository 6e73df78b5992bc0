/*
 * Checks how the launcher routes a launch. With no user, a launch reaches sign-up. A signed-in
 * user who has finished onboarding reaches the personal timeline. A story link reaches the reader
 * with the story's hash. Each case goes through AppStart.launch, which takes an optional link and
 * the activity class expected at the end.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.preferences.LumiPreferences;
import done.lumi.timeline.PersonalTimelineListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher activity routes each launch to the screen it belongs to. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Rule
    public final AppStart start = new AppStart(null);

    /**
     * Both steps are needed for the launches that follow: signing in as "alice" and marking
     * onboarding as complete.
     */
    private static void onboard() {
        AppStart.signIn("alice");
        LumiPreferences.forContext(LumiApplication.getInstance()).setCompletedOnboarding(true);
    }

    @Test
    public void aFreshLaunchReachesSignUp() throws Exception {
        assertEquals(RegisterAndBootstrapActivity.class, AppStart.launch(null, RegisterAndBootstrapActivity.class).getClass());
    }

    @Test
    public void aLaunchAfterOnboardingReachesThePersonalTimeline() throws Exception {
        onboard();

        Activity reached = AppStart.launch(null, PersonalTimelineListActivity.class);

        assertEquals(PersonalTimelineListActivity.class, reached.getClass());
        assertFalse(reached.isFinishing());
    }

    @Test
    public void aStoryLinkReachesTheReader() throws Exception {
        onboard();

        Activity reached = AppStart.launch("lumi://story/p01", ReaderActivity.class);

        assertEquals(ReaderActivity.class, reached.getClass());
        assertEquals("p01", reached.getIntent().getStringExtra("shortDiscoverHash"));
        assertFalse(reached.isFinishing());
    }
}
