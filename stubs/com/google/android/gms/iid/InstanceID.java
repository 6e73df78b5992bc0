// Stand-in for com.google.android.gms.iid.InstanceID (Google Play services instance ID, which no
// registry serves). The push service can't be had: the ID and tokens are made on this machine and
// kept in its SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        return getOrCreate("id");
    }

    /**
     * The same sender and scope give the same token until the app's data is cleared.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // extras are ignored here; the real call sends them with the request.
        return getId() + ":" + getOrCreate("token|" + authorizedEntity + "|" + scope);
    }

    private String getOrCreate(String key) {
        synchronized (InstanceID.class) {
            String value = prefs.getString(key, null);
            if (value == null) {
                value = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, value).commit();
            }
            return value;
        }
    }
}
