package done.lumi.activity;

import android.support.v7.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;

/**
 * Activity lifecycle helper which tracks screens.
 */
public abstract class TrackingActivity extends AppCompatActivity {

    private String screenName;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with the app id from resources.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Screen hits are sent on start; an explicit screen name wins over deriving one from the
        // activity.
        if (shouldTrackScreen()) {
            Tracker tracker = LumiApplication.getInstance().getTracker();
            if (screenName != null) {
                Analytics.screenTracker(tracker, screenName).send();
            } else {
                Analytics.screenTracker(tracker, this).send();
            }
        }
    }

    /**
     * Takes effect only when called before onStart.
     */
    protected void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Determines whether this activity should trigger a screen tracker hit.
     *
     * @return true if a screen tracker hit should be reported, false otherwise.
     */
    protected boolean shouldTrackScreen() {
        return true;
    }
}
