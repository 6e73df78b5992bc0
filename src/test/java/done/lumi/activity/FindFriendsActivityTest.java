/*
 * Checks the find-friends screen end to end, signed in as "carol": it is opened from the profile
 * toolbar menu, and its follow and invite tabs are read and used. The tab helper finds each tab's
 * view through the fragment manager. The test waits for both asynchronous lists to fill, checks
 * their order, taps the follow toggle on one row, and then polls the server until the follow is
 * recorded.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.findfriends.FollowSuggestionsFragment;
import done.lumi.findfriends.InviteSuggestionsFragment;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The find friends screen: people to follow and people to invite. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsActivityTest {
    @Rule
    public final AppStart start = new AppStart("carol");

    /**
     * Returns the view of the first attached fragment of the given type. If no fragment matches,
     * it throws an AssertionError naming the type, so a missing tab fails here with a clear
     * message.
     */
    private static View tab(FindFriendsActivity screen, Class<? extends Fragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    @Test
    public void fromTheProfileMenuItListsWhomToFollowAndInviteAndFollowingOneFollowsOnTheServer() {
        LumiApplication app = LumiApplication.getInstance();
        // The device contacts are installed before any screen is built, because the screens read
        // them as they load.
        DeviceContacts.install(true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        Menu menu = ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu();
        // Taps the menu item at index 1; the assertion below confirms that this item opens the
        // find-friends screen, so it fails if the menu order changes.
        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(FindFriendsActivity.class.getName(), intent.getComponent().getClassName());

        FindFriendsActivity screen = Robolectric.buildActivity(FindFriendsActivity.class, intent).setup().get();

        View follow = tab(screen, FollowSuggestionsFragment.class), invite = tab(screen, InviteSuggestionsFragment.class);
        // Both lists fill asynchronously; waiting until each shows two names keeps the order
        // checks from reading a half-filled list.
        AppStart.waitFor(() -> People.names(follow).size() == 2 && People.names(invite).size() == 2);
        assertEquals(Arrays.asList("Bob Okafor", "Alice Moreau"), People.names(follow));
        assertEquals(Arrays.asList("Dan Reyes", "Eve Novak"), People.names(invite));

        People.row(follow, "Bob Okafor").findViewById(R.id.followToggle).performClick();
        // The follow reaches the server only after its request completes, so this polls until the
        // followed ids are exactly [2], the id of the tapped row's person.
        AppStart.waitFor(() -> People.followedIds().equals(Arrays.asList(2)));
    }
}
