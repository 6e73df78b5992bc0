package done.lumi.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.LaunchActivity;
import done.lumi.api.LumiApi;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;
import done.lumi.timeline.PersonalTimelineListActivity;
import done.lumi.timeline.TimelineOnboardingActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The onboarding screen reached on the first launch: picking what to follow. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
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

    private static RecyclerView items(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.items);
    }

    /** Launches a fresh install, which signs up and stops at the onboarding screen once its list is loaded. */
    private static Activity onboarding() throws Exception {
        Activity activity = AppStart.launch(AppStart.launcher(null), 3000);
        assertEquals(TimelineOnboardingActivity.class, activity.getClass());
        assertTrue(AppStart.until(() -> items(activity).getAdapter().getItemCount() > 0, 10_000));
        return activity;
    }

    /** The row at the adapter position, scrolled into view. */
    private static View row(Activity activity, int position) {
        items(activity).scrollToPosition(position);
        AppStart.settle(100);
        return items(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String progress(Activity activity) {
        return ((TextView) activity.findViewById(R.id.progress_text)).getText().toString();
    }

    private static Object await(AtomicReference<Object> result) {
        assertTrue(AppStart.until(() -> result.get() != null, 10_000));
        return result.get();
    }

    @Test
    public void picksAreFollowedAndCountedDownThenTheTimelineOpensOnEveryLaunch() throws Exception {
        Activity activity = onboarding();
        assertEquals("Pick 5 sources or topics", progress(activity));

        int picks = 0;
        for (int position = 0; picks < 5; position++) {
            View toggle = row(activity, position).findViewById(R.id.checkbox);
            if (toggle != null) {
                toggle.performClick();
                picks++;
                int left = 5 - picks;
                assertTrue(AppStart.until(() -> left == 0
                        ? activity.findViewById(R.id.done).getVisibility() == View.VISIBLE
                        : progress(activity).equals("Pick " + left + " more"), 10_000));
            }
        }

        LumiApi api = app.createApi();
        AtomicReference<Object> sites = new AtomicReference<>(), topics = new AtomicReference<>();
        api.getFollowedSites(sites::set, sites::set);
        api.getFollowedTopics(topics::set, topics::set);
        assertEquals(5, ((List<?>) await(sites)).size() + ((List<?>) await(topics)).size());

        activity.findViewById(R.id.done).performClick();
        assertEquals(PersonalTimelineListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildActivity(LaunchActivity.class, AppStart.launcher(null)).setup();
        assertEquals(PersonalTimelineListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Robolectric keeps the Facebook SDK's singletons from test to test, and with them the token
     * trackers of earlier tests' activities, which were never destroyed: start them afresh.
     */
    private static void forgetEarlierTokenTrackers() throws Exception {
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field tokens = Class.forName("com.facebook.AccessTokenManager").getDeclaredField("instance");
        tokens.setAccessible(true);
        tokens.set(null, null);
    }

    @Test
    public void twitterAndFacebookConnectFromTheOnboardingList() throws Exception {
        forgetEarlierTokenTrackers();
        for (String name : new String[]{"com.twitter.android", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Activity activity = onboarding();
        assertEquals(app.getString(R.string.timeline_onboarding_social),
                ((TextView) row(activity, 0)).getText().toString());

        // Twitter: its login completes through the stand-in and the account is attached on the server.
        TwitterCore.setNextLogin(new TwitterSession(new TwitterAuthToken("tok", "secret")));
        row(activity, 1).findViewById(R.id.checkbox).performClick();
        assertTrue(AppStart.until(() -> progress(activity).equals("Pick 4 more"), 10_000));
        AtomicReference<Object> profile = new AtomicReference<>();
        app.createApi().getUserProfile(UserRef.ME, profile::set, profile::set);
        assertTrue(((ProfileRequest.ProfileResult) await(profile)).hasTwitter);

        // Facebook: the login hands over to the SDK's own activity.
        row(activity, 2).findViewById(R.id.icon).performClick();
        Intent handedOver = shadowOf(app).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", handedOver.getComponent().getClassName());

        // A Facebook token the SDK holds is attached to the account when it changes.
        AccessToken.setCurrentAccessToken(token("first"));
        AccessToken.setCurrentAccessToken(token("second"));
        AppStart.settle(500);
        assertEquals("second", LumiPreferences.forContext(app).getFacebookAuthToken());
    }

    private static AccessToken token(String value) {
        return new AccessToken(value, LumiApplication.getInstance().getString(R.string.facebook_app_id), "user-1",
                Collections.singletonList("public_profile"), null, null, null, null);
    }
}
