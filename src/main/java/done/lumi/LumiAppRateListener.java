package done.lumi;

import android.app.Activity;

import com.google.android.gms.analytics.Tracker;

import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.sharing.Sharing;

import fr.nicolaspomepuy.apprate.ModalAppRate.OnShowListener;

/**
 * Sends one Dialog-category analytics event for each outcome of the app-rate dialogs.
 */
class LumiAppRateListener implements ModalAppRate.OnShowListener {
    /**
     * Taken once when the listener is created, so the application instance must exist by then.
     */
    private final Tracker tracker = LumiApplication.getInstance().getTracker();

    private void trackAction(Analytics.Action action) {
        Analytics.eventTracker(tracker, Analytics.Category.Dialog, action).send();
    }

    @Override
    public void zK() {
        trackAction(Analytics.Action.AppOpinionPositive);
    }

    @Override
    public void zL() {
        trackAction(Analytics.Action.AppOpinionNegative);
    }

    @Override
    public void zM() {
        trackAction(Analytics.Action.AppOpinionCancel);
    }

    @Override
    public void zN() {
        trackAction(Analytics.Action.RateUsDialogPositive);
    }

    @Override
    public void zO() {
        trackAction(Analytics.Action.RateUsDialogCancel);
    }

    @Override
    public void w(Activity activity) {
        // The event is tracked before the feedback share is started.
        trackAction(Analytics.Action.FeedbackDialogPositive);
        Sharing.shareFeedback(activity);
    }

    @Override
    public void zP() {
        trackAction(Analytics.Action.FeedbackDialogCancel);
    }
}
