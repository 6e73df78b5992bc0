package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.User;
import done.lumi.api.requests.ReactionsRequest;
import done.lumi.server.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Lists of people: who a user follows, their followers, and who reacted to a page. */
@RunWith(RobolectricTestRunner.class)
public class UsersActivityTest {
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
    public void theProfileCountsOpenTheFollowingAndFollowerListsWithAnEntryToFindPeople() {
        AppStart.signIn("alice", "alice-pass");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        View followingCount = profile.findViewById(R.id.followingCount);
        assertTrue(AppStart.until(() -> followingCount != null && followingCount.hasOnClickListeners(), 10_000));

        followingCount.performClick();
        Intent followingIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        FollowingActivity following = Robolectric.buildActivity(FollowingActivity.class, followingIntent).setup().get();
        assertTrue(AppStart.until(() -> People.names(following.findViewById(R.id.user_list)).size() == 2, 5_000));
        assertEquals(Arrays.asList("Bob Okafor", "Carol Lind"), People.names(following.findViewById(R.id.user_list)));

        Menu menu = ((Toolbar) following.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(FindFriendsActivity.class.getName(),
                shadowOf(following).getNextStartedActivity().getComponent().getClassName());

        profile.findViewById(R.id.followersCount).performClick();
        Intent followersIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        FollowersActivity followers = Robolectric.buildActivity(FollowersActivity.class, followersIntent).setup().get();
        assertTrue(AppStart.until(() -> People.names(followers.findViewById(R.id.user_list)).size() == 1, 5_000));
        assertEquals(Arrays.asList("Bob Okafor"), People.names(followers.findViewById(R.id.user_list)));
    }

    @Test
    public void thePeopleWhoReactedToAPageAreListedWithTheirReaction() {
        AppStart.signIn("carol", "carol-pass");
        AtomicReference<Object> brick = new AtomicReference<>(), reactions = new AtomicReference<>();
        app.createApi().getBrick("p13", brick::set, brick::set);
        assertTrue(AppStart.until(() -> brick.get() != null, 10_000));
        app.createApi().getReactions((Brick) brick.get(), reactions::set, reactions::set);
        assertTrue(AppStart.until(() -> reactions.get() != null, 10_000));
        ArrayList<User> users = new ArrayList<>();
        ArrayList<Reaction.Action> actions = new ArrayList<>();
        for (Reaction reaction : ((ReactionsRequest.ReactionsData) reactions.get()).reactions) {
            users.add(reaction.user);
            actions.add(reaction.action);
        }
        Intent intent = new Intent(app, UsersActivity.class).putExtra("title", "Reactions")
                .putExtra("users", users).putExtra("actions", actions);

        UsersActivity list = Robolectric.buildActivity(UsersActivity.class, intent).setup().get();

        View rows = list.findViewById(R.id.user_list);
        assertTrue(AppStart.until(() -> People.names(rows).size() == 2, 5_000));
        assertEquals(Arrays.asList("Alice Moreau", "Bob Okafor"), People.names(rows));
        assertEquals(Arrays.asList("liked", "liked"), People.texts(rows, R.id.subtitleView));
        People.row(rows, "Bob Okafor").performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        assertEquals("Bob Okafor", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.followToggle).getVisibility());
    }
}
