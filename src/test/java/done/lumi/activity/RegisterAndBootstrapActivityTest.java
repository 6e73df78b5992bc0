package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.auth.LumiAuth;
import done.lumi.preferences.ProfilePreferences;
import done.lumi.server.ApiServer;
import done.lumi.timeline.TimelineOnboardingActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first launch's sign-up screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndBootstrapActivityTest {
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

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signsUpKeepsTheTokensAndMovesOnToOnboardingAfterItsDelay() throws Exception {
        Robolectric.buildActivity(RegisterAndBootstrapActivity.class).setup();
        // Answers are handled without moving the clock, so the screen's delay has not passed yet.
        for (long deadline = System.currentTimeMillis() + 10_000;
                !LumiAuth.hasAccount(app) && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        Account[] accounts = AccountManager.get(app).getAccountsByType("done.lumi.authentication");
        assertEquals(1, accounts.length);
        assertNotNull(AccountManager.get(app).peekAuthToken(accounts[0], "authtoken"));
        assertNotNull(AccountManager.get(app).peekAuthToken(accounts[0], "ghosttoken"));
        assertEquals(LumiAuth.getLumiAccount(app).getUsername(app), ProfilePreferences.forContext(app).getUsername());
        assertNull(nextStarted());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(TimelineOnboardingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedSignUpOffersARetryThatMovesOn() {
        server.stop();
        RegisterAndBootstrapActivity activity = Robolectric.buildActivity(RegisterAndBootstrapActivity.class).setup().get();
        View retry = activity.findViewById(R.id.retry_button);

        assertTrue(AppStart.until(() -> retry.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());

        server = AppStart.server();
        retry.performClick();

        assertTrue(AppStart.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10_000));
        assertTrue(LumiAuth.hasAccount(app));
        assertEquals(TimelineOnboardingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
