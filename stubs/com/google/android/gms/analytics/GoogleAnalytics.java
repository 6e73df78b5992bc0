// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics,
// which no registry serves). Hands out trackers that keep and log their hits on this machine.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
