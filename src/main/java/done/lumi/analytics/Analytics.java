package done.lumi.analytics;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.m;

/**
 * Static helpers that build Google Analytics hits; each returns a holder, and nothing reaches a
 * tracker until the holder's send() is called.
 */
public final class Analytics {
    private Analytics() {}

    public static Analytics$EventTrackerHolder eventTracker(Tracker tracker, Analytics$Category category, Analytics$Action action) {
        return eventTracker(new Tracker[] { tracker }, category, action, null, null);
    }

    public static Analytics$EventTrackerHolder eventTracker(Tracker[] trackers, Analytics$Category category, Analytics$Action action) {
        return eventTracker(trackers, category, action, null, null);
    }

    public static Analytics$EventTrackerHolder eventTracker(Tracker tracker, Analytics$Category category, Analytics$Action action, String label) {
        return eventTracker(new Tracker[] { tracker }, category, action, label, null);
    }

    public static Analytics$EventTrackerHolder eventTracker(Tracker tracker, Analytics$Category category, Analytics$Action action, String label, Long value) {
        return eventTracker(new Tracker[] { tracker }, category, action, label, value);
    }

    /**
     * Category and action are required and read without a null check; label and value are optional
     * and left unset on the builder when null.
     */
    public static Analytics$EventTrackerHolder eventTracker(Tracker[] trackers, Analytics$Category category, Analytics$Action action, String label, Long value) {
        HitBuilders.EventBuilder tracker = new HitBuilders.EventBuilder();
        tracker.setCategory(category.category);
        tracker.setAction(action.label);
        if (label != null)
            tracker.setLabel(label);
        if (value != null)
            tracker.setValue(value);

        // The debug line logs "null" for a missing label or value.
        Log.d("Analytics", String.format("Building GA event %s/%s label=%s value=%s", category.category, action.label, label, value));
        // The same builder goes to every tracker in the array, so one call can report one event to
        // several trackers.
        return new Analytics$EventTrackerHolder(trackers, tracker);
    }

    public static Analytics$ScreenTrackerHolder screenTracker(Tracker tracker, Activity activity) {
        return screenTracker(tracker, screenNameOf(activity));
    }

    /**
     * The screen name is stored here but only set on the tracker when the holder is sent.
     */
    public static Analytics$ScreenTrackerHolder screenTracker(Tracker tracker, String screenName) {
        m screenView = new m();
        Log.d("Analytics", String.format("Building GA screenview for %s", screenName));
        return new Analytics$ScreenTrackerHolder(tracker, screenName, screenView);
    }

    /**
     * Strips suffixes in a fixed order, so "ListFragment_Proxy" becomes "ListFragment" and then
     * "List", and "MainActivity_Proxy" becomes "Main".
     */
    private static String screenNameOf(Object object) {
        String name = object.getClass().getSimpleName();

        // remove "_Proxy" suffix
        if (name.endsWith("_Proxy"))
            name = name.substring(0, name.length() - "_Proxy".length());

        // remove "Activity" suffix
        if (name.endsWith("Activity"))
            name = name.substring(0, name.length() - "Activity".length());

        // remove "Fragment" when it occurs at the end of the string
        if (name.endsWith("Fragment"))
            name = name.substring(0, name.length() - "Fragment".length());

        // remove "Fragment" in the middle of the string
        int indexOfFragment = name.indexOf("Fragment");
        // Only the first inner "Fragment" is removed; "AFragmentBFragmentC" becomes "ABFragmentC".
        if (indexOfFragment >= 0)
            name = name.substring(0, indexOfFragment) + name.substring(indexOfFragment + "Fragment".length(), name.length());

        return name;
    }
}
