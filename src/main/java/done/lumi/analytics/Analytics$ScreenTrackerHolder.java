package done.lumi.analytics;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.m;

/**
 * Screen-view hit whose name is applied to the tracker only when it is sent.
 */
public class Analytics$ScreenTrackerHolder {
    private final Tracker tracker;
    private final String screenName;
    private final m screenView;

    Analytics$ScreenTrackerHolder(Tracker tracker, String screenName, m screenView) {
        this.tracker = tracker;
        this.screenName = screenName;
        this.screenView = screenView;
    }

    /**
     * The screen name stays set on the shared tracker after this call, so later hits from that
     * tracker carry it too.
     */
    public void send() {
        tracker.setScreenName(screenName);
        tracker.send(screenView.mC());
    }
}
