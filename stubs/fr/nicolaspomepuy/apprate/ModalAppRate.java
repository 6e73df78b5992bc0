// Stand-in for fr.nicolaspomepuy.apprate.ModalAppRate (an app-rating prompt library no registry
// serves). Asks whether the user likes the app; a yes leads to a prompt to rate it in the store, a
// no to a prompt to send feedback. Each answer goes to the OnShowListener.
package fr.nicolaspomepuy.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
        new AlertDialog.Builder(activity)
                .setMessage("Enjoying the app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOpinionPositive();
                        showRate();
                    }
                })
                .setNegativeButton("Not really", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOpinionNegative();
                        showFeedback();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onOpinionCancel();
                    }
                })
                .show();
    }

    private void showRate() {
        new AlertDialog.Builder(activity)
                .setMessage("Would you rate it in the store?")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appRate.setDone();
                        listener.onRatePositive();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onRateCancel();
                    }
                })
                .show();
    }

    private void showFeedback() {
        new AlertDialog.Builder(activity)
                .setMessage("Would you tell us what to improve?")
                .setPositiveButton("Send feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appRate.setDone();
                        listener.onFeedbackPositive(activity);
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onFeedbackCancel();
                    }
                })
                .show();
    }
}
