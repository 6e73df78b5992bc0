/*
 * Robolectric tests of the sign-up screen shown on first launch, run with an AppStart rule given
 * no user name and its test server. The first test builds the activity, polls the main looper in
 * real time until an account exists, checks the stored tokens and username, then advances the
 * looper clock two seconds and expects onboarding to start. The second starts from a signed-in
 * account that is then reset, and the third stops the server to make sign-up fail before
 * restarting it and tapping retry.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.view.View;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.auth.LumiAuth;
import done.lumi.preferences.ProfilePreferences;
import done.lumi.timeline.TimelineOnboardingActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first launch's sign-up screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndBootstrapActivityTest {
    /**
     * Given null, the rule starts each test without a signed-in user; the second test signs in by
     * itself.
     */
    @Rule
    public final AppStart start = new AppStart(null);
    private final LumiApplication app = LumiApplication.getInstance();

    @Test
    public void signsUpKeepsTheTokensAndMovesOnToOnboardingAfterItsDelay() throws Exception {
        Robolectric.buildActivity(RegisterAndBootstrapActivity.class).setup();
        // Answers are handled without moving the clock, so the screen's delay has not passed yet.
        for (long deadline = System.currentTimeMillis() + 20_000; !LumiAuth.hasAccount(app) && System.currentTimeMillis() < deadline; ) {
            // idle() runs only tasks already due, and the sleep gives the network work real time
            // to finish; after 20 seconds the loop gives up and the assertions below fail.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Exactly one account of the app's type must exist, and it must hold both kinds of token.
        Account[] accounts = AccountManager.get(app).getAccountsByType("done.lumi.authentication");
        assertEquals(1, accounts.length);
        assertNotNull(AccountManager.get(app).peekAuthToken(accounts[0], "authtoken"));
        assertNotNull(AccountManager.get(app).peekAuthToken(accounts[0], "ghosttoken"));
        assertEquals(LumiAuth.getLumiAccount(app).getUsername(app), ProfilePreferences.forContext(app).getUsername());
        // Nothing has started yet, because the move to onboarding waits on the looper clock, which
        // has not advanced.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Advancing the paused clock two seconds runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(TimelineOnboardingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aResetWithAnAccountMovesOnOnceAndTheDelayDoesNotMoveOnAgain() {
        AppStart.signIn("alice");
        // Signing in and then calling onAccountDeleted sets up a reset while an account is already
        // on the device.
        app.onAccountDeleted();

        Robolectric.buildActivity(RegisterAndBootstrapActivity.class).setup();
        AppStart.waitFor(AppStart::requestsDone);
        // Moving the clock past the delay lets any delayed start run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(TimelineOnboardingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second start would show up here, so this null proves the screen moves on only once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedSignUpOffersARetryThatMovesOn() {
        // With the server stopped, the sign-up request fails and the error and retry views appear.
        start.server.stop();
        RegisterAndBootstrapActivity activity = Robolectric.buildActivity(RegisterAndBootstrapActivity.class).setup().get();
        View retry = activity.findViewById(R.id.retry_button);

        AppStart.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());

        // The rule's start() brings the server back, so the retry can succeed.
        start.start();
        retry.performClick();

        AppStart.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(LumiAuth.hasAccount(app));
        assertEquals(TimelineOnboardingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
