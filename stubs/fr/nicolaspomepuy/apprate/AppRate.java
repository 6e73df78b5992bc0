// Stand-in for fr.nicolaspomepuy.apprate.AppRate (an app-rating prompt library no registry serves).
// Counts the app's launches and, once enough launches and days have passed, shows the ModalAppRate
// prompt. The counts are kept in SharedPreferences.
package fr.nicolaspomepuy.apprate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppRate {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final SharedPreferences prefs;
    private final int launchesUntilPrompt;
    private final int daysUntilPrompt;
    private final ModalAppRate.OnShowListener listener;

    /**
     * Counts one launch, so create it once per start of the app.
     */
    public AppRate(Context context, int launchesUntilPrompt, int daysUntilPrompt, ModalAppRate.OnShowListener listener) {
        this.prefs = context.getSharedPreferences("apprate", Context.MODE_PRIVATE);
        this.launchesUntilPrompt = launchesUntilPrompt;
        this.daysUntilPrompt = daysUntilPrompt;
        this.listener = listener;

        final SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("first_launch")) {
            editor.putLong("first_launch", System.currentTimeMillis());
        }
        editor.putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    /**
     * False for good once the user has rated the app or sent feedback.
     */
    public boolean shouldShow() {
        if (prefs.getBoolean("done", false)) {
            return false;
        }
        final long waited = System.currentTimeMillis() - prefs.getLong("first_launch", 0);
        return prefs.getInt("launches", 0) >= launchesUntilPrompt && waited >= daysUntilPrompt * DAY_MILLIS;
    }

    /**
     * The counts start again here, so a prompt left without an answer comes back after the same wait.
     */
    public void show(Activity activity) {
        prefs.edit()
                .putInt("launches", 0)
                .putLong("first_launch", System.currentTimeMillis())
                .apply();
        new ModalAppRate(activity, listener, this).showOpinion();
    }

    void setDone() {
        prefs.edit().putBoolean("done", true).apply();
    }
}
