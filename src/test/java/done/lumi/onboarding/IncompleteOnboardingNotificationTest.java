/*
 * Robolectric tests of the reminder about unfinished onboarding. setUp stops the test server, runs
 * the sign-up activity so that it cannot finish, and broadcasts a connectivity change. Each test
 * then advances main-looper time and looks for a notification with id 2.
 */
package done.lumi.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.RegisterAndBootstrapActivity;
import done.lumi.preferences.LumiPreferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reminder posted when the network returns and the first launch never finished onboarding. */
@RunWith(RobolectricTestRunner.class)
public class IncompleteOnboardingNotificationTest {
    /**
     * Built with null, so the sign-up screen meets a fresh install.
     */
    @Rule
    public final AppStart start = new AppStart(null);
    private final LumiApplication app = LumiApplication.getInstance();

    @Before
    public void setUp() {
        // The sign-up screen switches the check on; with the server out of reach it cannot finish.
        start.server.stop();
        Robolectric.buildActivity(RegisterAndBootstrapActivity.class).setup();
        // Gives the sign-up activity time to run its attempts before connectivity is announced.
        AppStart.settle(300);
        // The connectivity broadcast starts the wait after which the reminder may be posted.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private Notification reminder() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
    }

    @Test
    public void isPostedFiveMinutesAfterConnectivityReturns() {
        // idleFor advances the main looper's clock and runs the tasks that come due: after four
        // minutes there is no reminder, and one more minute, five in all, brings it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertNull(reminder());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        assertEquals(app.getString(R.string.notification_offline_title), reminder().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void isNotPostedOnceOnboardingIsDone() {
        // Restarts the server that setUp stopped, so that signing in can reach it.
        start.start();
        AppStart.signIn("carol");
        // Onboarding is marked complete before the delay runs out, so when the full five minutes
        // pass no reminder is posted.
        LumiPreferences.forContext(app).setCompletedOnboarding(true);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

        assertNull(reminder());
    }
}
