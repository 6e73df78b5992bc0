package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The find friends screen: people to follow and people to invite. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsActivityTest {
    private ApiServer server;
    private LumiApplication app;

    @Before
    public void setUp() {
        server = AppStart.server();
        app = LumiApplication.getInstance();
        AppStart.signIn("carol", "carol-pass");
        DeviceContacts.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        LumiPreferences.forContext(app).setAllowContactsUpload(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        Menu menu = ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(FindFriendsActivity.class.getName(), intent.getComponent().getClassName());

        FindFriendsActivity screen = Robolectric.buildActivity(FindFriendsActivity.class, intent).setup().get();

        View follow = tab(screen, FollowSuggestionsFragment.class);
        assertTrue(AppStart.until(() -> People.names(follow).size() == 2, 10_000));
        assertEquals(Arrays.asList("Bob Okafor", "Alice Moreau"), People.names(follow));
        View invite = tab(screen, InviteSuggestionsFragment.class);
        assertTrue(AppStart.until(() -> People.names(invite).size() == 2, 10_000));
        assertEquals(Arrays.asList("Dan Reyes", "Eve Novak"), People.names(invite));

        People.row(follow, "Bob Okafor").findViewById(R.id.followToggle).performClick();
        assertTrue(AppStart.until(() -> People.followedIds().equals(Arrays.asList(2)), 10_000));
    }
}
