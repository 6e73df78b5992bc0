/*
 * Runs first-time setup: makes sure an account exists, registering an instant user if none does,
 * checks the user profile, then hands off to the timeline onboarding screen. Moving on is gated by
 * proceedIfReady, which needs a two-second minimum delay to have passed, an account and a profile
 * that needs no update; the delay callback, the registration-done callback and a successful
 * profile fetch each call it. On the existing-account path a failed profile fetch is retried until
 * three attempts have failed, and then the failure callback shows an error with a retry button
 * that restarts the sequence. App availability and network state are logged to analytics on every
 * start.
 */
package done.lumi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.RegisterAndBootstrap;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.auth.LumiAuth;
import done.lumi.onboarding.IncompleteOnboardingNotification;
import done.lumi.preferences.LumiPreferences;
import done.lumi.profile.ProfileManager;
import done.lumi.profile.UserProfile;
import done.lumi.timeline.TimelineOnboardingActivity;
import done.lumi.utils.NetworkUtils;
import done.lumi.utils.PackageUtils;
import done.lumi.view.LumiSpinner;

import java.util.concurrent.TimeUnit;

public class RegisterAndBootstrapActivity extends LumiActivity {
    @NonNull private RegisterAndBootstrap registerAndBootstrap;
    private boolean pendingRetry = false;

    @NonNull private LumiSpinner spinner;
    @NonNull private View errorView;
    @NonNull private Button retryButton;

    /**
     * Set only by the delayed markReady call, so the loading screen stays up for at least
     * retryDelayMillis even when everything else is ready.
     */
    private boolean bootstrapReady = false;

    /**
     * Used as the delay before markReady runs; 2 seconds is 2,000 ms.
     */
    private static final long retryDelayMillis = TimeUnit.SECONDS.toMillis(2);

    /**
     * Profile fetch attempts left in the current round; each startRegistration resets it to 3.
     */
    int remainingAttempts;

    public RegisterAndBootstrapActivity() {
        super();
        remainingAttempts = 3;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_and_bootstrap);

        LumiApi api = LumiApplication.getInstance().createApiWithOwner(this, this);
        Tracker tracker = LumiApplication.getInstance().getTracker();
        // The two Runnables are instance fields declared further down; field initializers run
        // before the constructor body, so both are non-null when onCreate passes them here.
        registerAndBootstrap = new RegisterAndBootstrap(this, api, tracker, this.registrationDone, this.registrationFailed);

        this.errorView = findViewById(R.id.error);
        this.spinner = (LumiSpinner)findViewById(R.id.spinner);
        this.retryButton = (Button)findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onRetryClicked(v);
            }
        });

        // Kept enabled while this screen is in progress; onResume and finishOnboarding cancel the
        // notification itself.
        IncompleteOnboardingNotification.setRecoveryCheckEnabled(this, true);

        // Clears any Facebook login in the SDK, but only when the Facebook app is installed.
        if (PackageUtils.isFacebookInstalled(this)) {
            LoginManager.getInstance().logOut();
        }
        LumiPreferences.forContext(this).setShouldCheckForPersonalRecs(true);

        // On the existing-account path proceedIfReady already runs inside this call, but it
        // returns at once because bootstrapReady is still false.
        startRegistration();
        showStatus(UiStatus.Loading);

        // The Handler binds to the main looper, since onCreate runs on the UI thread, so markReady
        // also runs there after 2,000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                markReady();
            }
        }, retryDelayMillis);
    }

    /**
     * Retry reruns the whole registration check; if the first delay has already passed,
     * bootstrapReady stays true and no new wait is added.
     */
    final void onRetryClicked(View retryButton) {
        startRegistration();
        showStatus(UiStatus.Loading);
    }

    final void markReady() {
        this.bootstrapReady = true;
        proceedIfReady();
    }

    @Override protected void onStart() {
        super.onStart();
        logAppAvailability();
        logNetworkState();
    }

    private void logAppAvailability() {
        boolean twitterInstalled = PackageUtils.isTwitterInstalled(this);
        boolean facebookInstalled = PackageUtils.isFacebookInstalled(this);
        if (twitterInstalled) {
            Log.d("RegisterAndBootstrap", "Twitter app has been detected.");
            logAction(Analytics.Action.TwitterAppAvailable);
        }
        else {
            Log.d("RegisterAndBootstrap", "Twitter was not detected.");
            logAction(Analytics.Action.TwitterAppNotAvailable);
        }

        if (facebookInstalled) {
            Log.d("RegisterAndBootstrap", "Facebook app has been detected.");
            logAction(Analytics.Action.FacebookAppAvailable);
        }
        else {
            Log.d("RegisterAndBootstrap", "Facebook was not detected.");
            logAction(Analytics.Action.FacebookAppNotAvailable);
        }
    }

    private void startRegistration() {
        // Reset on each call, so every retry starts with a fresh three attempts.
        this.remainingAttempts = 3;
        if (!LumiAuth.hasAccount(this)) {
            // Registration happens inside RegisterAndBootstrap and reports back through
            // registrationDone or registrationFailed.
            registerAndBootstrap.registerInstantUser();
        }
        else {
            Log.d("RegisterAndBootstrap", "Existing account detected.");
            fetchProfile();
            // This immediate check succeeds only for a profile that needs no update; otherwise the
            // fetch callback runs it again.
            proceedIfReady();
        }
    }
    final void fetchProfile() {
        ProfileManager.fetchProfile(getApi(), this, new ProfileManager.NetworkProfileListener() {
            @Override public void onSuccess(UserProfile profile) {
                proceedIfReady();
            }
            @Override public void onFailure() {
                // Example: starting from 3, failures leave 2, then 1, then 0, so the third failure
                // calls registrationFailed instead of a fourth fetch.
                remainingAttempts--;
                if (remainingAttempts == 0) {
                    registrationFailed.run();
                }
                else {
                    fetchProfile();
                }
            }
        });
    }

    @Override protected void onResume() {
        // Cancelled each time this screen comes back to the front.
        IncompleteOnboardingNotification.cancelNotification(this);
        // A pending reset clears its flag and goes straight to finishOnboarding, skipping
        // registration.
        if (LumiApplication.getInstance().isResetNeeded()) {
            LumiApplication.getInstance().clearResetNeeded();
            finishOnboarding();
        }
        else if (pendingRetry) {
            pendingRetry = false;
            startRegistration();
        }
        super.onResume();
    }

    private void logNetworkState() {
        NetworkUtils.ConnectivitySummary summary = NetworkUtils.getConnectivitySummary();
        // A null summary is logged as Offline; otherwise the action follows summary.connected and
        // the message carries state, network type and roaming.
        if (summary == null) {
            logAction(Analytics.Action.Offline);
        }
        else {
            boolean isConnected = summary.connected;
            Analytics.Action action = (isConnected) ? Analytics.Action.Online : Analytics.Action.Disconnected;
            String message = "connectionState=" + summary.getStateName() + " networkType=" + summary.getTypeName() + " isRoaming=" + summary.roaming;
            logActionWithMessage(action, message);
        }
    }

    private void showStatus(UiStatus status) {
        // Every call first clears both states, so each status ends up showing only its own views.
        spinner.stop();

        retryButton.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        switch (status) {
            case Loading:
                spinner.start();
                break;
            case Error:
                errorView.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, RegisterAndBootstrapActivity.class));
    }

    final void proceedIfReady() {
        boolean accountCreated = LumiAuth.hasAccount(this);
        boolean profileReceived = !ProfileManager.needsProfileUpdate(this);
        // All three conditions must hold. The delayed callback, registrationDone and a successful
        // profile fetch each re-run this check; once onboarding has finished, none moves on again.
        if (!bootstrapReady || !accountCreated || !profileReceived || isFinishing()) return;

        String message = "ready to move on";
        logActionWithMessage(Analytics.Action.RabProgress, message);
        finishOnboarding();
    }

    private enum UiStatus {
        Loading, Error
    }

    private final Runnable registrationDone = new Runnable() {
        @Override public void run() {
            proceedIfReady();
        }
    };
    /**
     * Reached from RegisterAndBootstrap and from the last failed profile fetch: shows the error
     * and retry button, logs the failure and logs out of Facebook.
     */
    private final Runnable registrationFailed = new Runnable() {
        @Override public void run() {
            showStatus(UiStatus.Error);
            Analytics.Action rabError = Analytics.Action.ShowError;
            String message = "register and bootstrap failed";
            logActionWithMessage(rabError, message);
            LoginManager.getInstance().logOut();
        }
    };

    private void finishOnboarding() {
        // Onboarding is marked complete before leaving; finish only schedules destruction, so the
        // following start and transition override still take effect.
        LumiPreferences.forContext(this).setCompletedOnboarding(true);
        IncompleteOnboardingNotification.cancelNotification(LumiApplication.getContext());
        finish();
        TimelineOnboardingActivity.start(this);
        this.overridePendingTransition(R.anim.fade_in_silly, R.anim.hold_silly);
    }

    private void logAction(Analytics.Action action) {
        // The event is sent with a null label.
        String message = null;
        logActionWithMessage(action, message);
    }
    private void logActionWithMessage(Analytics.Action action, String message) {
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Onboarding, action, message).send();
    }
}
