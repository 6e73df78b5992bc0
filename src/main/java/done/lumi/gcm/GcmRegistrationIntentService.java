/*
 * Obtains a GCM registration token from InstanceID and sends it to the Lumi API when it has
 * changed or was never sent, recording the outcome in GcmPreferences. start is the entry point and
 * launches the service only when Play services are available and an account exists. As an
 * IntentService, onHandleIntent runs on a worker thread, so the blocking API wait stays off the
 * main thread.
 */
package done.lumi.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.auth.LumiAuth;
import done.lumi.preferences.GcmPreferences;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class GcmRegistrationIntentService extends IntentService {

    public GcmRegistrationIntentService() {
        super("GCMRegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final GcmPreferences prefs = GcmPreferences.forContext(this);
        try {
            final boolean wasTokenUpdated;
            // Locks on the class-wide TAG constant, so only one token update runs at a time in
            // this process.
            synchronized (TAG) {
                wasTokenUpdated = updateToken(prefs);
            }
            Log.i(TAG, "Received GCM token " + prefs.getRegistrationToken() + " (was updated=" + wasTokenUpdated + ")");
        } catch (IOException e) {
            // A failed token fetch clears the sent flag, so the next run is forced to resend.
            Log.d(TAG, "Failed to complete token refresh", e);
            prefs.setSentTokenToServer(false);
        }
    }

    private boolean updateToken(GcmPreferences prefs) throws IOException {
        final InstanceID instanceID = InstanceID.getInstance(this);
        final String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
        // True when the token was never sent, or a non-null token differs from the stored one.
        // With sent=true and stored "A", a new "B" gives true and a new "A" gives false; a null
        // token with sent=true gives false.
        final boolean mustUpdateToken = !prefs.isSentTokenToServer() || (token != null && !token.equals(prefs.getRegistrationToken()));
        Log.d(TAG, "Must update Lumi API token=" + mustUpdateToken + " "
                + "because hasSentTokenToServer=" + prefs.isSentTokenToServer() + " newToken=" + token + " oldToken=" + prefs.getRegistrationToken());

        boolean wasTokenUpdated = false;
        if (mustUpdateToken) {
            // Token and instance ID are stored only on success, but the sent flag always records
            // the outcome, so a failed send is retried next time.
            wasTokenUpdated = sendToken(token);
            if (wasTokenUpdated) {
                prefs.setRegistrationToken(token);
                prefs.setInstanceId(instanceID.getId());
            }
            prefs.setSentTokenToServer(wasTokenUpdated);
        }
        return wasTokenUpdated;
    }

    private boolean sendToken(String token) {
        final LumiApi api = LumiApplication.getInstance().createApi();
        final RequestFuture<Boolean> result = api.attachGcm(token);

        boolean success = false;
        try {
            // Waits without a timeout; interruption or a request error leaves success false.
            success = result.get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            Log.w(TAG, "Cannot send registration token", e);
        }
        return success;
    }

    /**
     * Starts gcm service if play services are installed and if user is logged in.
     */
    public static void start(Context context) {
        // Checks run in order: Play services first, then the account, and the service starts only
        // if both pass.
        if (!isPlayServicesAvailable(context)) {
            Log.i(TAG, "Google Play Services are not installed on this device. Google Cloud Messaging will not be available.");
        } else if (!LumiAuth.hasAccount(context)) {
            Log.w(TAG, "Cannot run GCM service without an account.");
        } else {
            context.startService(new Intent(context, GcmRegistrationIntentService.class));
        }
    }

    private static boolean isPlayServicesAvailable(Context context) {
        final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // 0 is the success status
        return status == 0;
    }

    /**
     * Also used as the lock object in onHandleIntent.
     */
    private static final String TAG = "GCMRegIntentService";
}
