/*
 * Routes each app launch to a first screen and then closes itself, so it never stays on screen. It
 * first schedules the digest alarm, clears the application's reset flag and records analytics for
 * onboarding-notification and ad launches. A user who has not completed onboarding goes to
 * registration. Otherwise it starts push registration, refreshes any Facebook token and clears
 * WebView cookies. It then either forces a profile update or opens the activity matching the
 * intent's URI, falling back to the personal timeline.
 */
package done.lumi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.CookieManager;

import com.facebook.AccessToken;
import com.google.android.gms.analytics.Tracker;

import done.lumi.DigestNotificationService;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.gcm.GcmRegistrationIntentService;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.ProfilePreferences;
import done.lumi.profile.ForceProfileUpdateActivity;
import done.lumi.profile.ProfileManager;
import done.lumi.timeline.PersonalTimelineListActivity;
import done.lumi.utils.UrlUtils;

/**
 * Launch activity that routes the launch intent to the right activity and finishes right
 * after routing.
 */
public class LaunchActivity extends LumiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Schedule the digest notification.
        DigestNotificationService.scheduleAlarm(this);

        // A new launch clears the reset flag left by a deleted account or a login, so the
        // activities it starts stay open.
        LumiApplication.getInstance().clearResetNeeded();

        Intent intent = getIntent();

        // Both of these only read the intent and send analytics or log, so they run whatever
        // screen is chosen below.
        trackOnboardingNotification(intent);

        logAdIntent(intent);

        // Ensure we have registered our push token.
        if (LumiPreferences.forContext(this).hasCompletedOnboarding()) {
            registerGcm();

            // Despite the name, this starts an asynchronous refresh of the current Facebook token;
            // it does nothing when there is none.
            clearFacebookToken();

            clearCookies();

            if (ProfileManager.needsProfileUpdate(this)) {
                ForceProfileUpdateActivity.start(this);
            } else {
                // The profile version is reset only when no forced update is needed, before the
                // intent is routed.
                ProfilePreferences.forContext(this).resetProfileVersion();
                routeIntent(intent);
            }
        } else {
            RegisterAndBootstrapActivity.launch(this);
        }

        inflateSplashLayout();

        // Reached on every branch, so this activity always finishes right after the chosen
        // activity has been started.
        finish();
    }

    @Override
    protected boolean shouldTrackScreen() {
        // Answers false to the inherited screen-tracking check; this activity finishes within
        // onCreate and shows no screen of its own.
        return false;
    }

    /**
     * Removes all cookies stored by the WebView.
     */
    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private void inflateSplashLayout() {
        LayoutInflater inflater = getLayoutInflater();
        // The inflated view is given no parent and is not kept.
        inflater.inflate(R.layout.activity_splash, null, false);
    }

    private void routeIntent(Intent intent) {
        // The non-short-circuit | makes both handlers run on every launch. If one URI yields both
        // a content id and a user id, both activities start; the timeline opens only when neither
        // matches.
        if (!(handleReaderUri(intent) | handleProfileUri(intent))) {
            PersonalTimelineListActivity.start(this);
        }
    }

    private boolean handleReaderUri(Intent intent) {
        Uri data = intent.getData();

        // Both the data URI and the intent scheme must be present; an intent without data always
        // returns false.
        if (data != null && intent.getScheme() != null) {
            String storyPath = UrlUtils.getContentId(data);

            // A null content id means the URI is not a story link, and handleProfileUri gets its
            // turn.
            if (storyPath != null) {
                Tracker tracker = LumiApplication.getInstance().getTracker();
                Analytics.eventTracker(
                        tracker,
                        Category.Reader,
                        Action.LoadFromUrl,
                        "story").send();
                ReaderActivity.launchForDiscoverHash(this, storyPath);
                return true;
            }
        }
        return false;
    }

    private boolean handleProfileUri(Intent intent) {
        Uri uri = intent.getData();

        if (uri != null && intent.getScheme() != null) {
            String username = UrlUtils.getUserIdFromUri(uri);

            // A null user id means the URI does not name a profile.
            if (username != null) {
                Tracker tracker = LumiApplication.getInstance().getTracker();
                Analytics.eventTracker(
                        tracker,
                        Category.Profile,
                        Action.LoadFromUrl,
                        "profile").send();
                ProfileActivity.startWithUsername(this, username);
                return true;
            }

        }
        return false;
    }

    /**
     * Tracks if the onboarding recovery notification was clicked through the ACTION.
     */
    private void trackOnboardingNotification(Intent intent) {
        // The action string is compared exactly. A match sends one event with value 1 to both the
        // primary and the secondary tracker.
        if ("open_from_onboarding_notification".equals(intent.getAction())) {
            Analytics.eventTracker(
                    new Tracker[]{LumiApplication.getInstance().getTracker(),
                            LumiApplication.getInstance()
                                    .getSecondaryTracker()},
                    Category.Onboarding,
                    Action.OnboardingRecoveryNotificationClicked,
                    "clicked",
                    1L).send();
        }
    }

    private void logAdIntent(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();

        if (data != null) {
            String dataHost = data.getAuthority();

            // A launch intent that has data but no action, or no scheme, is not treated as an ad.
            // The scheme comparison is case-sensitive.
            if (Intent.ACTION_VIEW.equals(action)
                    && "lumi".equals(data.getScheme())
                    && "facebookads".equals(dataHost)) {
                Log.i("Launch", "User originates from Facebook ad with URI: " + data.toString());
                LumiPreferences.forContext(this).markUserOriginatesFromFacebookAd();
            } else {
                Log.d("Launch", "Found non-Facebook ad URI: " + data.toString());
            }
        }
    }

    private void registerGcm() {
        GcmRegistrationIntentService.start(this);
    }

    private void clearFacebookToken() {
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.refreshCurrentAccessTokenAsync();
        }
    }
}
