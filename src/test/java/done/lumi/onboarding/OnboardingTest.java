/*
 * Robolectric tests of first-launch onboarding. A fresh install launched through AppStart signs up
 * and stops at TimelineOnboardingActivity, whose list of sources and topics the tests tick row by
 * row. The first test checks the countdown text, that the five picks reach the server as followed
 * sites plus topics, and that later launches open the personal timeline. The second test installs
 * the Twitter and Facebook apps so that their connect rows appear, and checks each login route.
 * The Facebook SDK's singletons survive between Robolectric tests, so they are reset by reflection
 * first.
 */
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
import done.lumi.api.data.Site;
import done.lumi.api.data.Topic;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.preferences.LumiPreferences;
import done.lumi.timeline.PersonalTimelineListActivity;
import done.lumi.timeline.TimelineOnboardingActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The onboarding screen reached on the first launch: picking what to follow. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Built with null, so every launch starts as a fresh install.
     */
    @Rule
    public final AppStart start = new AppStart(null);
    private final LumiApplication app = LumiApplication.getInstance();

    private static RecyclerView items(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.items);
    }

    /** Launches a fresh install, which signs up and stops at the onboarding screen once its list is loaded. */
    private static Activity onboarding() throws Exception {
        // launch returns whichever activity the start-up chain ends on, so its class is asserted
        // before the activity is used.
        Activity activity = AppStart.launch(null, TimelineOnboardingActivity.class);
        assertEquals(TimelineOnboardingActivity.class, activity.getClass());
        // The list fills from the server, so the test waits until the adapter has at least one
        // item.
        AppStart.waitFor(() -> items(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    /** The row at the adapter position, scrolled into view. */
    private static View row(Activity activity, int position) {
        // RecyclerView binds only the rows on screen, so findViewHolderForAdapterPosition returns
        // null for an unscrolled position until the scroll is laid out.
        items(activity).scrollToPosition(position);
        AppStart.waitFor(() -> items(activity).findViewHolderForAdapterPosition(position) != null);
        return items(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String progress(Activity activity) {
        return ((TextView) activity.findViewById(R.id.progress_text)).getText().toString();
    }

    @Test
    public void picksAreFollowedAndCountedDownThenTheTimelineOpensOnEveryLaunch() throws Exception {
        Activity activity = onboarding();
        assertEquals("Pick 5 sources or topics", progress(activity));

        int picks = 0;
        // Walks positions from 0 and passes over rows without a checkbox, such as headings, so
        // position can run ahead of picks.
        for (int position = 0; picks < 5; position++) {
            View toggle = row(activity, position).findViewById(R.id.checkbox);
            if (toggle != null) {
                toggle.performClick();
                picks++;
                // left is an effectively final copy for the lambda: after two picks the text must
                // read "Pick 3 more". At zero no text is checked; the done button must appear
                // instead.
                int left = 5 - picks;
                AppStart.waitFor(() -> left == 0
                        ? activity.findViewById(R.id.done).getVisibility() == View.VISIBLE
                        : progress(activity).equals("Pick " + left + " more"));
            }
        }

        // Follows are sent asynchronously, so the test polls the server until followed sites plus
        // followed topics come to five.
        AppStart.waitFor(() -> AppStart.<List<Site>>answer((api, ok, error) -> api.getFollowedSites(ok, error)).size()
                + AppStart.<List<Topic>>answer((api, ok, error) -> api.getFollowedTopics(ok, error)).size() == 5);

        activity.findViewById(R.id.done).performClick();
        // Done hands over to the personal timeline.
        assertEquals(PersonalTimelineListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A later launch goes straight to the timeline, which shows that the finished onboarding
        // was stored.
        assertEquals(PersonalTimelineListActivity.class, AppStart.launch(null, PersonalTimelineListActivity.class).getClass());
    }

    /**
     * Robolectric keeps the Facebook SDK's singletons from test to test, and with them the token
     * trackers of earlier tests' activities, which were never destroyed: start them afresh.
     */
    private static void forgetEarlierTokenTrackers() throws Exception {
        // Nulling the static instance fields makes each getInstance build a new object;
        // AccessTokenManager is not public, so it is reached by its class name.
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
        // Installing these packages in the shadow package manager is what makes the social connect
        // rows appear at the top of the list.
        for (String name : new String[]{"com.twitter.android", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Activity activity = onboarding();
        // Row 0 is a plain heading TextView, so its text is read directly.
        assertEquals(app.getString(R.string.timeline_onboarding_social),
                ((TextView) row(activity, 0)).getText().toString());

        // Twitter: its login completes through the stand-in and the account is attached on the server.
        TwitterCore.setNextLogin(new TwitterSession(new TwitterAuthToken("tok", "secret")));
        // Connecting Twitter counts as one pick, so the countdown drops from five to "Pick 4
        // more".
        row(activity, 1).findViewById(R.id.checkbox).performClick();
        AppStart.waitFor(() -> progress(activity).equals("Pick 4 more"));
        // The server's profile for the signed-in user now shows Twitter attached.
        assertTrue(AppStart.<ProfileRequest.ProfileResult>answer((api, ok, error) -> api.getUserProfile(UserRef.ME, ok, error)).hasTwitter);

        // Facebook: the login hands over to the SDK's own activity.
        row(activity, 2).findViewById(R.id.icon).performClick();
        // The Facebook login is only started as an intent, which the test inspects without running
        // it.
        Intent handedOver = shadowOf(app).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", handedOver.getComponent().getClassName());

        // A Facebook token the SDK holds is attached to the account when it changes.
        AccessToken.setCurrentAccessToken(token("first"));
        // Changing the token from "first" to "second" must update the stored Facebook token, and
        // the test waits for that to happen.
        AccessToken.setCurrentAccessToken(token("second"));
        AppStart.waitFor(() -> "second".equals(LumiPreferences.forContext(app).getFacebookAuthToken()));
    }

    /**
     * Builds a token for the app's own Facebook app id with a fixed user id and one permission,
     * leaving the other fields null.
     */
    private static AccessToken token(String value) {
        return new AccessToken(value, LumiApplication.getInstance().getString(R.string.facebook_app_id), "user-1",
                Collections.singletonList("public_profile"), null, null, null, null);
    }
}
