/*
 * Checks that a launch with onboarding done but no stored profile stays on
 * ForceProfileUpdateActivity until the profile is fetched. The server is first pointed at a path
 * it does not answer, so the fetch fails and the retry button shows. It is then pointed back, so a
 * retry loads alice's profile and starts the personal timeline.
 */
package done.lumi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.ProfilePreferences;
import done.lumi.timeline.PersonalTimelineListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A launch without a stored profile waits on this screen until the profile is fetched. */
@RunWith(RobolectricTestRunner.class)
public class ForceProfileUpdateActivityTest {
    /**
     * The rule is set up with alice, the username the fetched profile is expected to carry.
     */
    @Rule
    public final AppStart start = new AppStart("alice");

    @Test
    public void blocksUntilTheProfileIsFetchedAndOffersARetryOnFailure() throws Exception {
        LumiApplication app = LumiApplication.getInstance();
        LumiPreferences.forContext(app).setCompletedOnboarding(true);
        // -1 marks the profile as not stored; after a successful fetch the id is expected to be
        // zero or more.
        ProfilePreferences.forContext(app).setProfileId(-1);
        // A path the server does not answer, so the first fetch fails.
        AppStart.pointAt(start.server.url() + "/nowhere");

        Activity activity = AppStart.launch(null, ForceProfileUpdateActivity.class);
        assertEquals(ForceProfileUpdateActivity.class, activity.getClass());
        View retry = activity.findViewById(R.id.retry_button);
        AppStart.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forced_update_status_group).getVisibility());
        // While the fetch has failed, no activity is started: the user is held on this screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        AppStart.pointAt(start.server.url());
        retry.performClick();

        // peek leaves the intent in place so the next line can take it.
        AppStart.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PersonalTimelineListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("alice", ProfilePreferences.forContext(app).getUsername());
        assertTrue(ProfilePreferences.forContext(app).getId() >= 0);
    }
}
