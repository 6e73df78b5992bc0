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
import done.lumi.api.data.User;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.FollowsRequest;
import done.lumi.fragment.bricklist.LikesTimelineFragment;
import done.lumi.fragment.profile.ProfileFragment;
import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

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

    /** The ids the signed-in user follows, as the server holds them. */
    static List<Integer> followedIds() {
        AtomicReference<Object> result = new AtomicReference<>();
        LumiApplication.getInstance().createApi().getUserFollows(UserRef.ME, result::set, result::set);
        assertTrue(AppStart.until(() -> result.get() != null, 10_000));
        List<Integer> ids = new ArrayList<>();
        for (User user : ((FollowsRequest.FollowsResult) result.get()).following) {
            ids.add(user.id);
        }
        return ids;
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
        assertTrue(AppStart.until(() -> followedIds().contains(1), 10_000));

        toggle.performClick();
        assertTrue(AppStart.until(() -> !followedIds().contains(1), 10_000));
    }

    @Test
    public void theFollowActionOfANotificationFollowsBeforeShowingTheProfile() {
        AppStart.signIn("carol", "carol-pass");
        Intent intent = new Intent(app, ProfileActivity.class).setAction("from_join_notification_with_follow")
                .putExtra("userId", 2).putExtra("notification_id", 7);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        TextView name = (TextView) profile.findViewById(R.id.name);
        assertTrue(AppStart.until(() -> name != null && "Bob Okafor".equals(name.getText().toString()), 10_000));
        assertTrue(followedIds().contains(2));
        ToggleButton toggle = (ToggleButton) profile.findViewById(R.id.followToggle);
        assertTrue(AppStart.until(toggle::isChecked, 10_000));
    }
}
