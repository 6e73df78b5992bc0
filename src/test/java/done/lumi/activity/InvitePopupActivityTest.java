/*
 * Checks the invite popup for contacts who are not on Lumi yet, signed in as "carol". For each
 * test, setUp builds the popup, waits for its single contact, and taps Invite, so every test
 * starts with the confirmation dialog showing. Accepting the dialog sends one invite and finishes
 * with RESULT_OK. Declining sends nothing and leaves the popup open, and Skip then ends it with
 * RESULT_CANCELED.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.findfriends.InvitePopupActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The popup that invites the user's contacts who are not here yet. */
@RunWith(RobolectricTestRunner.class)
public class InvitePopupActivityTest {
    @Rule
    public final AppStart start = new AppStart("carol");
    /**
     * A new popup is built in setUp for each test.
     */
    private InvitePopupActivity popup;

    @Before
    public void setUp() {
        LumiApplication app = LumiApplication.getInstance();
        DeviceContacts.install(true);
        popup = Robolectric.buildActivity(InvitePopupActivity.class, new Intent(app, InvitePopupActivity.class)).setup().get();
        // Waits for the one contact row before tapping Invite, so that the dialog is built with
        // that contact selected.
        AppStart.waitFor(() -> People.names(popup.findViewById(R.id.recyclerView)).size() == 1);
        popup.findViewById(R.id.inviteButton).performClick();
    }

    /**
     * Taps the given action on the dialog shown last; that dialog must be a MaterialDialog, or the
     * cast throws.
     */
    private static void answerDialog(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    @Test
    public void theContactsToInviteStartSelectedAndAcceptingTheDialogSendsTheInvites() throws Exception {
        assertEquals(Arrays.asList("Dan Reyes"), People.names(popup.findViewById(R.id.recyclerView)));
        assertEquals("Invite (1)", ((TextView) popup.findViewById(R.id.inviteButton)).getText().toString());

        answerDialog(DialogAction.POSITIVE);

        AppStart.waitFor(popup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        // The server keeps the invites each user sends. Each invite body has an "email" array, and
        // its first entry's "email" field must be Dan's address.
        assertEquals(1, start.server.invitesFrom("carol").size());
        assertEquals("dan@example.com", start.server.invitesFrom("carol").get(0).getJSONArray("email").getJSONObject(0).getString("email"));
    }

    @Test
    public void decliningTheDialogSendsNothingAndSkippingReturnsCancelled() {
        answerDialog(DialogAction.NEGATIVE);
        // Waits a fixed 500 ms instead of polling, because the test has to show that nothing
        // arrives, and a condition wait cannot show that.
        AppStart.settle(500);

        assertFalse(popup.isFinishing());
        assertTrue(start.server.invitesFrom("carol").isEmpty());
        popup.findViewById(R.id.skipText).performClick();
        // Skip sets the result without any request, so it is checked straight away.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());
    }
}
