package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import done.lumi.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing in by password and by PIN, and signing in again once the server drops the tokens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the activity that was started last, from the intent it was started with. */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static void signIn(Activity login, String password) {
        text(login, R.id.password_field).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void aPasswordLoginKeepsTheUsersTokens() {
        LoginActivity.start(host(), "alice@example.com");
        LoginActivity login = started(LoginActivity.class);

        signIn(login, "alice-pass");

        assertTrue(AppStart.until(login::isFinishing, 10_000));
        assertEquals("alice", LumiAuth.getLumiAccount(app).getUsername(app));
    }

    @Test
    public void aWrongPasswordShowsTheInvalidCredentialsMessage() {
        LoginActivity.start(host(), "alice@example.com");
        LoginActivity login = started(LoginActivity.class);
        TextView error = text(login, R.id.error_text_view);

        signIn(login, "not-her-password");

        assertTrue(AppStart.until(() -> error.getText().length() > 0, 10_000));
        assertEquals(app.getString(R.string.login_error_message), error.getText().toString());
        assertFalse(LumiAuth.hasAccount(app));
    }

    @Test
    public void anEmptyEmailIsRefusedBeforeAnythingIsSent() {
        LoginActivity.start(host(), null);
        LoginActivity login = started(LoginActivity.class);

        signIn(login, "alice-pass");

        assertEquals(app.getString(R.string.missing_login_email_address_message),
                text(login, R.id.login_email_field).getError().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void aPasswordResetLeadsToAPinLogin() {
        RequestPasswordResetActivity.start(host(), "alice@example.com");
        RequestPasswordResetActivity reset = started(RequestPasswordResetActivity.class);
        reset.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppStart.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10_000));
        LoginByPinActivity pin = started(LoginByPinActivity.class);

        text(pin, R.id.pin_field).setText(server.pinFor("alice@example.com"));
        pin.findViewById(R.id.submit_button).performClick();

        assertTrue(AppStart.until(pin::isFinishing, 10_000));
        assertEquals("alice", LumiAuth.getLumiAccount(app).getUsername(app));
    }

    @Test
    public void afterA401TheAuthenticatorSendsTheUserToLoginForNewTokens() {
        AppStart.signIn("alice", "alice-pass");
        Account account = LumiAuth.getLumiAccount(app).getAccount();
        String oldToken = AccountManager.get(app).peekAuthToken(account, "authtoken");
        // A new server knows none of the tokens handed out so far.
        server.stop();
        server = AppStart.server();

        app.createApi().getUserProfile(UserRef.ME, profile -> {}, error -> {});
        assertTrue(AppStart.until(() -> AccountManager.get(app).peekAuthToken(account, "authtoken") == null, 10_000));

        Intent intent = new LumiAccountAuthenticator(app).getAuthToken(null, account, "authtoken", null)
                .getParcelable(AccountManager.KEY_INTENT);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("alice", text(login, R.id.login_email_field).getText().toString());
        signIn(login, "alice-pass");

        assertTrue(AppStart.until(login::isFinishing, 10_000));
        String newToken = LumiAuth.getLumiAccount(app).getAuthToken(app);
        assertNotNull(newToken);
        assertNotEquals(oldToken, newToken);
    }
}
