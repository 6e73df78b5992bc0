/*
 * Robolectric tests of the people lists. From the signed-in user's own profile, the following and
 * follower counts each start a list activity for result, and the test replays that recorded intent
 * into a real FollowingActivity or FollowersActivity. A UsersActivity is also built directly from
 * a page's reactions, with users and actions passed as two parallel extras. Each test signs in a
 * seeded user itself, waits for asynchronous loads with AppStart.waitFor, and reads the rows
 * through the People helper.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Lists of people: who a user follows, their followers, and who reacted to a page. */
@RunWith(RobolectricTestRunner.class)
public class UsersActivityTest {
    /**
     * Built with null, so nobody is signed in at the start; each test signs in the user it needs.
     */
    @Rule
    public final AppStart start = new AppStart(null);
    /**
     * The application serves as the context for every intent built here.
     */
    private final LumiApplication app = LumiApplication.getInstance();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnProfileCountsOpenTheFollowingAndFollowerListsWithAnEntryToFindPeople() {
        AppStart.signIn("alice");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        // The profile fills in asynchronously, so the test waits until the count view exists, has
        // its click listener and shows text; asserting at once would read an empty label.
        AppStart.waitFor(() -> profile.findViewById(R.id.followingCount) != null
                && profile.findViewById(R.id.followingCount).hasOnClickListeners() && text(profile, R.id.followingCount).length() > 0);
        assertEquals("Alice Moreau", text(profile, R.id.name));
        assertEquals("2 following", text(profile, R.id.followingCount));
        // The label is the count plus a fixed word with no singular form, so one follower reads "1
        // followers".
        assertEquals("1 followers", text(profile, R.id.followersCount));
        // The follow button is hidden on the user's own profile; on another user's profile it is
        // visible, as the second test checks.
        assertEquals(View.GONE, profile.findViewById(R.id.followToggle).getVisibility());

        profile.findViewById(R.id.followingCount).performClick();
        // Robolectric only records the started intent, so the test takes it from the shadow and
        // builds the next activity from it by hand.
        Intent followingIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        FollowingActivity following = Robolectric.buildActivity(FollowingActivity.class, followingIntent).setup().get();
        AppStart.waitFor(() -> People.names(following.findViewById(R.id.user_list)).size() == 2);
        assertEquals(Arrays.asList("Bob Okafor", "Carol Lind"), People.names(following.findViewById(R.id.user_list)));
        Menu menu = ((Toolbar) following.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        // Taps the toolbar's first menu item, which is expected to open the find-friends screen.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(FindFriendsActivity.class.getName(), shadowOf(following).getNextStartedActivity().getComponent().getClassName());

        // The profile activity is still live, so its second count can be tapped; this records a
        // separate intent.
        profile.findViewById(R.id.followersCount).performClick();
        Intent followersIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        FollowersActivity followers = Robolectric.buildActivity(FollowersActivity.class, followersIntent).setup().get();
        AppStart.waitFor(() -> People.names(followers.findViewById(R.id.user_list)).size() == 1);
        assertEquals(Arrays.asList("Bob Okafor"), People.names(followers.findViewById(R.id.user_list)));
    }

    @Test
    public void thePeopleWhoReactedToAPageAreListedWithTheirReaction() {
        AppStart.signIn("carol");
        // getReactions takes a Brick rather than an id, so page p13 is fetched first.
        Brick brick = AppStart.answer((api, ok, error) -> api.getBrick("p13", ok, error));
        ReactionsRequest.ReactionsData reactions = AppStart.answer((api, ok, error) -> api.getReactions(brick, ok, error));
        ArrayList<User> users = new ArrayList<>();
        ArrayList<Reaction.Action> actions = new ArrayList<>();
        // Splits the reactions into two lists kept in the same order, so users[i] reacted with
        // actions[i].
        for (Reaction reaction : reactions.reactions) {
            users.add(reaction.user);
            actions.add(reaction.action);
        }
        Intent intent = new Intent(app, UsersActivity.class).putExtra("title", "Reactions").putExtra("users", users).putExtra("actions", actions);

        UsersActivity list = Robolectric.buildActivity(UsersActivity.class, intent).setup().get();

        View rows = list.findViewById(R.id.user_list);
        // Rows bind asynchronously, so the test waits for both names to appear before comparing
        // them.
        AppStart.waitFor(() -> People.names(rows).size() == 2);
        assertEquals(Arrays.asList("Alice Moreau", "Bob Okafor"), People.names(rows));
        // Each row's subtitle shows that user's action, which comes from the matching index of the
        // actions extra.
        assertEquals(Arrays.asList("liked", "liked"), People.texts(rows, R.id.subtitleView));
        // Tapping another user's row opens their profile, where the follow button is shown.
        People.row(rows, "Bob Okafor").performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        assertEquals("Bob Okafor", text(profile, R.id.name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.followToggle).getVisibility());
    }
}
