// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services, which no
// registry serves). The stand-in services in this build (instance ID, GCM) are always present.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Fixed here; the real check varies by device.
        return 0; // ConnectionResult.SUCCESS
    }
}
