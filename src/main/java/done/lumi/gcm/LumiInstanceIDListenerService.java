/*
 * Reruns token registration through GcmRegistrationIntentService.start whenever a token refresh is
 * reported.
 */
package done.lumi.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class LumiInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        GcmRegistrationIntentService.start(this);
    }
}
