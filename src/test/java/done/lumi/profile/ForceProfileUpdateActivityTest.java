package done.lumi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.LaunchActivity;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.ProfilePreferences;
import done.lumi.server.ApiServer;
import done.lumi.timeline.PersonalTimelineListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A launch without a stored profile waits on this screen until the profile is fetched. */
@RunWith(RobolectricTestRunner.class)
public class ForceProfileUpdateActivityTest {
    private ApiServer server;
    private LumiApplication app;

    @Before
    public void setUp() {
        server = AppStart.server();
        app = LumiApplication.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pointApiAt(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_url", url).commit();
    }

    @Test
    public void blocksUntilTheProfileIsFetchedAndOffersARetryOnFailure() {
        AppStart.signIn("alice", "alice-pass");
        LumiPreferences.forContext(app).setCompletedOnboarding(true);
        ProfilePreferences.forContext(app).setProfileId(-1);
        ApiServer gone = ApiServer.start();
        gone.stop();
        pointApiAt(gone.url());

        Robolectric.buildActivity(LaunchActivity.class, AppStart.launcher(null)).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForceProfileUpdateActivity.class.getName(), intent.getComponent().getClassName());
        ForceProfileUpdateActivity activity = Robolectric.buildActivity(ForceProfileUpdateActivity.class, intent).setup().get();
        View retry = activity.findViewById(R.id.retry_button);
        assertTrue(AppStart.until(() -> retry.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forced_update_status_group).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        pointApiAt(server.url());
        retry.performClick();

        assertTrue(AppStart.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10_000));
        assertEquals(PersonalTimelineListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("alice", ProfilePreferences.forContext(app).getUsername());
        assertTrue(ProfilePreferences.forContext(app).getId() >= 0);
    }
}
