// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services, which no
// registry serves). The stand-in services in this build (instance ID, GCM) are always present.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    /** The success status, ConnectionResult.SUCCESS in Play services. */
    private static final int SUCCESS = 0;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
