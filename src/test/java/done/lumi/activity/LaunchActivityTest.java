package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;
import done.lumi.timeline.PersonalTimelineListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher activity routes each launch to the screen it belongs to. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches as the system does and returns the activity the launch screen starts. */
    private static Intent launch(String uri) {
        Robolectric.buildActivity(LaunchActivity.class, AppStart.launcher(uri)).setup();
        return shadowOf(LumiApplication.getInstance()).getNextStartedActivity();
    }

    private static void onboard() {
        AppStart.signIn("alice", "alice-pass");
        LumiPreferences.forContext(LumiApplication.getInstance()).setCompletedOnboarding(true);
    }

    @Test
    public void aFreshLaunchReachesSignUp() {
        assertEquals(RegisterAndBootstrapActivity.class.getName(), launch(null).getComponent().getClassName());
    }

    @Test
    public void aLaunchAfterOnboardingReachesThePersonalTimeline() throws Exception {
        onboard();

        Activity reached = AppStart.launch(AppStart.launcher(null), 1000);

        assertEquals(PersonalTimelineListActivity.class, reached.getClass());
        assertFalse(reached.isFinishing());
    }

    @Test
    public void aStoryLinkReachesTheReader() throws Exception {
        onboard();

        Activity reached = AppStart.launch(AppStart.launcher("lumi://story/p01"), 1000);

        assertEquals(ReaderActivity.class, reached.getClass());
        assertEquals("p01", reached.getIntent().getStringExtra("shortDiscoverHash"));
        assertFalse(reached.isFinishing());
    }
}
