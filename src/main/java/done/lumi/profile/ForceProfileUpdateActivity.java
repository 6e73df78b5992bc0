/*
 * Screen that blocks until the current user's profile has been fetched. On open and on each retry
 * tap it hides the status and retry button, runs the spinner and asks ProfileManager to fetch and
 * store the profile. On success it opens the personal timeline and logs a success event. On
 * failure it stops the spinner, shows the status and retry button again and logs a failure event,
 * so the user can keep retrying until a fetch succeeds.
 */
package done.lumi.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.LumiActivity;
import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.timeline.PersonalTimelineListActivity;
import done.lumi.view.LumiSpinner;

public class ForceProfileUpdateActivity extends LumiActivity {
    View statusView;
    LumiSpinner progressSpinner;
    Button retryButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_profile_update);

        statusView = findViewById(R.id.forced_update_status_group);
        progressSpinner = (LumiSpinner) findViewById(R.id.progress_spinner);
        retryButton = (Button) findViewById(R.id.retry_button);

        retryButton.setOnClickListener(this::retry);

        startProfileUpdate();
    }

    /**
     * Takes a View so it can serve as the button's click listener through a method reference; the
     * view argument is ignored.
     */
    final void retry(View v) {
        startProfileUpdate();
    }

    private void startProfileUpdate() {
        // The retry button is hidden while a request is pending, so it can't be tapped to start a
        // second fetch until this one fails.
        retryButton.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        progressSpinner.start();

        final Tracker analytics = LumiApplication.getInstance().getTracker();

        ProfileManager.fetchProfile(getApi(), this, new ProfileManager.NetworkProfileListener() {
            @Override
            public void onSuccess(UserProfile result) {
                PersonalTimelineListActivity.start(ForceProfileUpdateActivity.this);
                Analytics.eventTracker(analytics, Category.Onboarding
                    , Action.ForcedProfileUpdateSuccess, "", 1L).send();
            }

            @Override
            public void onFailure() {
                // Show the status and the retry button again.
                progressSpinner.stop();
                statusView.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);

                Analytics.eventTracker(analytics, Category.Onboarding, Action.ForcedProfileUpdateFailed, "", 1L).send();
            }
        });
    }

    /**
     * Launches this screen from the given activity with an explicit intent and no extras.
     */
    public static void start(Activity source) {
        source.startActivity(new Intent(source, ForceProfileUpdateActivity.class));
    }
}
