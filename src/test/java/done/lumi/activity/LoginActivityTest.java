/*
 * Checks signing in, with "no user" as the rule's starting state. Screens are opened the way the
 * app opens them: a static start method is called from a bare activity, and the queued intent is
 * then built into an activity. Password and PIN logins must leave an account for "alice". A wrong
 * password or an empty e-mail must not. In the last test, the server is restarted so that it
 * rejects every earlier token. The test waits for the app to clear the stored token after a
 * failing call, and then follows the authenticator's login intent to get a new token.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.UserRef;
import done.lumi.auth.LumiAccountAuthenticator;
import done.lumi.auth.LumiAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing in by password and by PIN, and signing in again once the server drops the tokens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final AppStart start = new AppStart(null);
    /**
     * Taken when the test object is built, which works because LumiApplication.getInstance is
     * static.
     */
    private final LumiApplication app = LumiApplication.getInstance();

    /** Opens the login screen from another screen, as the app does, with the e-mail filled in. */
    private LoginActivity login(String email) {
        // LoginActivity.start needs an activity to start from, so a bare one is set up; the login
        // screen's intent is then read from the application's queue.
        LoginActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), email);
        return started(LoginActivity.class);
    }

    /** Builds the activity that was started last, from the intent it was started with. */
    private <T extends Activity> T started(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each launch can be read
        // only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills only the password field; the e-mail comes from the intent the screen was opened with.
     */
    private static void signIn(Activity login, String password) {
        ((TextView) login.findViewById(R.id.password_field)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void aPasswordLoginKeepsTheUsersTokens() {
        LoginActivity login = login("alice@example.com");

        signIn(login, "alice-pass");

        AppStart.waitFor(login::isFinishing);
        assertEquals("alice", LumiAuth.getLumiAccount(app).getUsername(app));
    }

    @Test
    public void aWrongPasswordShowsTheInvalidCredentialsMessage() {
        LoginActivity login = login("alice@example.com");
        TextView error = (TextView) login.findViewById(R.id.error_text_view);

        signIn(login, "not-her-password");

        AppStart.waitFor(() -> error.getText().length() > 0);
        assertEquals(app.getString(R.string.login_error_message), error.getText().toString());
        // A refused login adds no account.
        assertFalse(LumiAuth.hasAccount(app));
    }

    @Test
    public void anEmptyEmailIsRefusedBeforeAnythingIsSent() {
        LoginActivity login = login(null);

        signIn(login, "alice-pass");

        // Checked without waiting, because the empty e-mail is rejected on the click itself.
        assertEquals(app.getString(R.string.missing_login_email_address_message),
                ((TextView) login.findViewById(R.id.login_email_field)).getError().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void aPasswordResetLeadsToAPinLogin() {
        RequestPasswordResetActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "alice@example.com");
        started(RequestPasswordResetActivity.class).findViewById(R.id.btn_submit).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so started can still take it on
        // the next line.
        AppStart.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        LoginByPinActivity pin = started(LoginByPinActivity.class);

        ((TextView) pin.findViewById(R.id.pin_field)).setText(start.server.pinFor("alice@example.com"));
        pin.findViewById(R.id.submit_button).performClick();

        AppStart.waitFor(pin::isFinishing);
        assertEquals("alice", LumiAuth.getLumiAccount(app).getUsername(app));
    }

    @Test
    public void afterA401TheAuthenticatorSendsTheUserToLoginForNewTokens() {
        AppStart.signIn("alice");
        Account account = LumiAuth.getLumiAccount(app).getAccount();
        // The token is kept so that it can be compared with the new one at the end.
        String oldToken = AccountManager.get(app).peekAuthToken(account, "authtoken");
        // A new server knows none of the tokens handed out so far.
        start.server.stop();
        // The rule starts a new server; per the comment above, that server knows none of the
        // earlier tokens.
        start.start();

        // Any authenticated call will do, and its callbacks do nothing. The test only waits for
        // the rejected token to be cleared from AccountManager.
        app.createApi().getUserProfile(UserRef.ME, profile -> {}, error -> {});
        AppStart.waitFor(() -> AccountManager.get(app).peekAuthToken(account, "authtoken") == null);

        // With no token stored, getAuthToken returns a bundle whose KEY_INTENT opens the login
        // screen. A null response is passed because nothing waits on the result.
        Intent intent = new LumiAccountAuthenticator(app).getAuthToken(null, account, "authtoken", null)
                .getParcelable(AccountManager.KEY_INTENT);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The login intent fills the e-mail field with the username "alice", not an address.
        assertEquals("alice", ((TextView) login.findViewById(R.id.login_email_field)).getText().toString());
        signIn(login, "alice-pass");

        AppStart.waitFor(login::isFinishing);
        String newToken = LumiAuth.getLumiAccount(app).getAuthToken(app);
        assertNotNull(newToken);
        // A different token shows that the login fetched a new one from the restarted server.
        assertNotEquals(oldToken, newToken);
    }
}
