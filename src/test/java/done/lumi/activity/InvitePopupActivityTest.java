package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.findfriends.InvitePopupActivity;
import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The popup that invites the user's contacts who are not here yet. */
@RunWith(RobolectricTestRunner.class)
public class InvitePopupActivityTest {
    private ApiServer server;
    private LumiApplication app;
    private InvitePopupActivity popup;
    private TextView inviteButton;

    @Before
    public void setUp() {
        server = AppStart.server();
        app = LumiApplication.getInstance();
        AppStart.signIn("carol", "carol-pass");
        DeviceContacts.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        LumiPreferences.forContext(app).setAllowContactsUpload(true);

        popup = Robolectric.buildActivity(InvitePopupActivity.class, new Intent(app, InvitePopupActivity.class)).setup().get();
        inviteButton = (TextView) popup.findViewById(R.id.inviteButton);
        assertTrue(AppStart.until(() -> People.names(popup.findViewById(R.id.recyclerView)).size() == 1, 10_000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MaterialDialog inviteDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theContactsToInviteStartSelectedAndAcceptingTheDialogSendsTheInvites() throws Exception {
        assertEquals(Arrays.asList("Dan Reyes"), People.names(popup.findViewById(R.id.recyclerView)));
        assertEquals("Invite (1)", inviteButton.getText().toString());

        inviteButton.performClick();
        inviteDialog().getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(AppStart.until(popup::isFinishing, 10_000));
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals(1, server.invitesFrom("carol").size());
        JSONObject email = server.invitesFrom("carol").get(0).getJSONArray("email").getJSONObject(0);
        assertEquals("dan@example.com", email.getString("email"));
    }

    @Test
    public void decliningTheDialogSendsNothingAndSkippingReturnsCancelled() {
        inviteButton.performClick();
        inviteDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        AppStart.settle(500);

        assertFalse(popup.isFinishing());
        assertTrue(server.invitesFrom("carol").isEmpty());
        popup.findViewById(R.id.skipText).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());
    }
}
