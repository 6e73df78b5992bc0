/*
 * Checks the follow suggestions offered to a new user, signed in as "carol". Suggestions from Lumi
 * load first. After a delay the screen asks for the contacts permission, and the test grants it
 * and delivers the result by hand. The list then regroups under two section headers. Unchecking a
 * row lowers the count on the follow button, and tapping the button finishes the screen with
 * RESULT_OK while the follow request completes later.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The new user's pick of people to follow, with the contacts they allow. */
@RunWith(RobolectricTestRunner.class)
public class FollowSuggestionsActivityTest {
    @Rule
    public final AppStart start = new AppStart("carol");

    @Test
    public void allowedContactsBringFriendsFirstAndOnlyTheCheckedPeopleAreFollowed() {
        LumiApplication app = LumiApplication.getInstance();
        // The contacts are installed with false here; the permission is granted by the test itself
        // further down.
        DeviceContacts.install(false);
        FollowSuggestionsActivity screen = Robolectric
                .buildActivity(FollowSuggestionsActivity.class, new Intent(app, FollowSuggestionsActivity.class)).setup().get();
        View list = screen.findViewById(R.id.recycler_view);
        TextView followButton = (TextView) screen.findViewById(R.id.follow_button);

        // Before the contacts may be read, both people come from Lumi; the permission is asked for after a while.
        AppStart.waitFor(() -> People.names(list).size() == 2);
        // Advances the main looper clock by three seconds so that the delayed permission request
        // runs before its arguments are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not deliver a permission result on its own, so the grant is recorded on
        // the application and onRequestPermissionsResult is then called with request code 0 and a
        // granted result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        // Bob is in the address book, so he now heads the list as someone the user knows.
        AppStart.waitFor(() -> People.headers(list).size() == 2);
        assertEquals(Arrays.asList("People you know", "Popular on Lumi"), People.headers(list));
        assertEquals(Arrays.asList("Bob Okafor", "Alice Moreau"), People.names(list));
        // Both suggestions start checked, so the button counts 2.
        assertEquals("Follow 2", followButton.getText().toString());

        // Unchecking Alice leaves only Bob checked, and the label drops to "Follow 1" at once,
        // without waiting.
        People.row(list, "Alice Moreau").findViewById(R.id.selectCheckBox).performClick();
        assertEquals("Follow 1", followButton.getText().toString());
        followButton.performClick();

        // The screen finishes as soon as the button is tapped, but the follow request lands later,
        // so the server is polled.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Only Bob's id, 2, is followed, which shows that Alice's unchecked row was left out.
        AppStart.waitFor(() -> People.followedIds().equals(Arrays.asList(2)));
    }
}
