/*
 * Reports each choice in the modal rate dialog as a Dialog-category analytics event. A positive
 * feedback answer also opens feedback sharing from the given activity.
 */
package done.lumi;

import android.app.Activity;

import com.google.android.gms.analytics.Tracker;

import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.sharing.Sharing;

import fr.nicolaspomepuy.apprate.ModalAppRate;

class LumiAppRateListener implements ModalAppRate.OnShowListener {
    /**
     * Read from the application singleton when the listener is constructed, so the application
     * instance must already exist by then.
     */
    private final Tracker tracker = LumiApplication.getInstance().getTracker();

    private void trackAction(Analytics.Action action) {
        Analytics.eventTracker(tracker, Analytics.Category.Dialog, action).send();
    }

    @Override
    public void onOpinionPositive() {
        trackAction(Analytics.Action.AppOpinionPositive);
    }

    @Override
    public void onOpinionNegative() {
        trackAction(Analytics.Action.AppOpinionNegative);
    }

    @Override
    public void onOpinionCancel() {
        trackAction(Analytics.Action.AppOpinionCancel);
    }

    @Override
    public void onRatePositive() {
        trackAction(Analytics.Action.RateUsDialogPositive);
    }

    @Override
    public void onRateCancel() {
        trackAction(Analytics.Action.RateUsDialogCancel);
    }

    @Override
    public void onFeedbackPositive(Activity activity) {
        trackAction(Analytics.Action.FeedbackDialogPositive);
        // Tracked before sharing starts, so the event is sent even if sharing fails.
        Sharing.shareFeedback(activity);
    }

    @Override
    public void onFeedbackCancel() {
        trackAction(Analytics.Action.FeedbackDialogCancel);
    }
}
