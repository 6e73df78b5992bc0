package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.fragment.bricklist.LikesTimelineFragment;
import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user's profile: name, follow counts, likes and the follow toggle. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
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

    @Test
    public void theOwnProfileShowsTheNameAndFollowCounts() {
        AppStart.signIn("alice", "alice-pass");
        ProfileActivity profile = Robolectric
                .buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();

        TextView following = (TextView) profile.findViewById(R.id.followingCount);
        assertTrue(AppStart.until(() -> following != null && following.getText().length() > 0, 10_000));
        assertEquals("Alice Moreau", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("2 following", following.getText().toString());
        assertEquals("1 followers", ((TextView) profile.findViewById(R.id.followersCount)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.followToggle).getVisibility());
    }

    @Test
    public void aProfileLinkOpensThatProfileWithItsLikesAndTheToggleFollowsAndUnfollows() throws Exception {
        AppStart.signIn("carol", "carol-pass");
        LumiPreferences.forContext(app).setCompletedOnboarding(true);

        Activity profile = AppStart.launch(AppStart.launcher("https://site-one.example/u/alice"), 2_000);

        assertTrue(profile instanceof ProfileActivity);
        TextView name = (TextView) profile.findViewById(R.id.name);
        assertTrue(AppStart.until(() -> "Alice Moreau".equals(name.getText().toString()), 10_000));
        Fragment likes = ((ProfileActivity) profile).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer).getChildFragmentManager().findFragmentById(R.id.bricksContainer);
        assertTrue(likes instanceof LikesTimelineFragment);

        View toggle = profile.findViewById(R.id.followToggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        assertTrue(AppStart.until(() -> People.followedIds().contains(1), 10_000));

        toggle.performClick();
        assertTrue(AppStart.until(() -> !People.followedIds().contains(1), 10_000));
    }

    @Test
    public void theFollowActionOfANotificationFollowsBeforeShowingTheProfile() {
        AppStart.signIn("carol", "carol-pass");
        Intent intent = new Intent(app, ProfileActivity.class).setAction("from_join_notification_with_follow")
                .putExtra("userId", 2).putExtra("notification_id", 7);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        assertTrue(AppStart.until(() -> profile.findViewById(R.id.name) != null
                && "Bob Okafor".equals(((TextView) profile.findViewById(R.id.name)).getText().toString()), 10_000));
        assertTrue(People.followedIds().contains(2));
        ToggleButton toggle = (ToggleButton) profile.findViewById(R.id.followToggle);
        assertTrue(AppStart.until(toggle::isChecked, 10_000));
    }
}
