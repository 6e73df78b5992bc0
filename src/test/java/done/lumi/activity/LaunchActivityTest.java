package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
    public void aLaunchAfterOnboardingReachesThePersonalTimeline() {
        onboard();

        assertEquals(PersonalTimelineListActivity.class.getName(), launch(null).getComponent().getClassName());
    }

    @Test
    public void aStoryLinkReachesTheReader() {
        onboard();

        Intent next = launch("lumi://story/p01");

        assertEquals(ReaderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p01", next.getStringExtra("shortDiscoverHash"));
    }
}
