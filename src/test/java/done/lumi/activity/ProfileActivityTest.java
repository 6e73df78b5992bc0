package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.User;
import done.lumi.fragment.bricklist.LikesTimelineFragment;
import done.lumi.preferences.LumiPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another user's profile, as Carol: name, likes and the follow toggle. Her own profile: UsersActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public final AppStart start = new AppStart("carol");
    private final LumiApplication app = LumiApplication.getInstance();

    @Test
    public void aProfileLinkOpensThatProfileWithItsLikesAndTheToggleFollowsAndUnfollows() throws Exception {
        LumiPreferences.forContext(app).setCompletedOnboarding(true);

        Activity profile = AppStart.launch("https://site-one.example/u/alice", ProfileActivity.class);

        assertTrue(profile instanceof ProfileActivity);
        TextView name = (TextView) profile.findViewById(R.id.name);
        AppStart.waitFor(() -> "Alice Moreau".equals(name.getText().toString()));
        Fragment likes = ((ProfileActivity) profile).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer).getChildFragmentManager().findFragmentById(R.id.bricksContainer);
        assertTrue(likes instanceof LikesTimelineFragment);

        View toggle = profile.findViewById(R.id.followToggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // Tapped once the page has loaded, so no read of the follows is under way to cache the old list.
        AppStart.waitFor(AppStart::requestsDone);
        toggle.performClick();
        AppStart.waitFor(() -> People.followedIds().contains(1));
        ToggleButton again = (ToggleButton) AppStart.launch("https://site-one.example/u/alice", ProfileActivity.class)
                .findViewById(R.id.followToggle);
        AppStart.waitFor(again::isChecked);
        again.performClick();
        AppStart.waitFor(() -> !People.followedIds().contains(1));
    }

    @Test
    public void theFollowActionOfANotificationFollowsBeforeShowingTheProfile() {
        Intent intent = new Intent(app, ProfileActivity.class).setAction("from_join_notification_with_follow")
                .putExtra("userId", 2).putExtra("notification_id", 7);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        AppStart.waitFor(() -> profile.findViewById(R.id.name) != null
                && "Bob Okafor".equals(((TextView) profile.findViewById(R.id.name)).getText().toString()));
        assertTrue(People.followedIds().contains(2));
        AppStart.waitFor(((ToggleButton) profile.findViewById(R.id.followToggle))::isChecked);
    }

    @Test
    public void aUserWithoutAnIdOpensNoProfile() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        ProfileActivity.startWithUser(profile, new User(-1, "@danareyes"));

        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
