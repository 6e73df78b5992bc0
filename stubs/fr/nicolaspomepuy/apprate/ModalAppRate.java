// Stand-in for fr.nicolaspomepuy.apprate.ModalAppRate (an app-rating prompt library no registry
// serves). Asks whether the user likes the app; a yes leads to a prompt to rate it in the store, a
// no to a prompt to send feedback. Each answer goes to the OnShowListener.
package fr.nicolaspomepuy.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

public class ModalAppRate {

    public interface OnShowListener {
        void onOpinionPositive();

        void onOpinionNegative();

        void onOpinionCancel();

        void onRatePositive();

        void onRateCancel();

        void onFeedbackPositive(Activity activity);

        void onFeedbackCancel();
    }

    private final Activity activity;
    private final OnShowListener listener;
    private final AppRate appRate;

    ModalAppRate(Activity activity, OnShowListener listener, AppRate appRate) {
        this.activity = activity;
        this.listener = listener;
        this.appRate = appRate;
    }

    void showOpinion() {
        ask("Enjoying the app?", "Yes", "Not really", () -> {
            listener.onOpinionPositive();
            ask("Would you rate it in the store?", "Rate", "No, thanks", () -> {
                appRate.setDone();
                listener.onRatePositive();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }, listener::onRateCancel, listener::onRateCancel);
        }, () -> {
            listener.onOpinionNegative();
            ask("Would you tell us what to improve?", "Send feedback", "No, thanks", () -> {
                appRate.setDone();
                listener.onFeedbackPositive(activity);
            }, listener::onFeedbackCancel, listener::onFeedbackCancel);
        }, listener::onOpinionCancel);
    }

    private void ask(String message, String yes, String no, Runnable onYes, Runnable onNo, Runnable onCancel) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(yes, (dialog, which) -> onYes.run())
                .setNegativeButton(no, (dialog, which) -> onNo.run())
                .setOnCancelListener(dialog -> onCancel.run())
                .show();
    }
}
