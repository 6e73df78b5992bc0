package done.lumi.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds a built-up event and its target trackers until send(), so callers can still change the
 * value.
 */
public class Analytics$EventTrackerHolder {
    private final Tracker[] trackers;
    private final HitBuilders.EventBuilder tracker;

    Analytics$EventTrackerHolder(Tracker[] trackers, HitBuilders.EventBuilder tracker) {
        this.trackers = trackers;
        this.tracker = tracker;
    }

    /**
     * Overrides any value set when the event was created.
     */
    public Analytics$EventTrackerHolder setValue(long value) {
        tracker.setValue(value);
        return this;
    }

    /**
     * A fresh hit is built for each tracker, so each one gets its own copy of the event fields.
     */
    public void send() {
        for (Tracker t: trackers) {
            t.send(tracker.build());
        }
    }
}
