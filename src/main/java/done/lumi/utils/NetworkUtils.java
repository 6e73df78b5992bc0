/*
 * Connectivity helpers built on the system ConnectivityManager, fetched from the application
 * context on every call. They take a snapshot of the active network, check whether it is
 * connected, log Volley errors with the status and body when a response exists, and register a
 * broadcast receiver that reruns an action when connectivity changes to connected.
 * registerConnectivityRetry returns the receiver so the caller can unregister it from the same
 * context.
 */
package done.lumi.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.LumiApplication;

import java.io.UnsupportedEncodingException;
import android.net.NetworkInfo.State;
import java.util.Locale;
import android.content.BroadcastReceiver;
import android.content.Intent;

public class NetworkUtils {

    static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) LumiApplication.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkUtils.ConnectivitySummary getConnectivitySummary() {
        NetworkInfo activeNetwork = getConnectivityManager().getActiveNetworkInfo();
        // Null when there is no active network; otherwise the type, state, roaming and connected
        // flags are copied into a summary.
        return activeNetwork == null ? null : new NetworkUtils.ConnectivitySummary(activeNetwork.getType(),
                activeNetwork.getState(), activeNetwork.isRoaming(), activeNetwork.isConnected());
    }

    public static boolean isConnected() {
        NetworkInfo activeNetworkInfo = getConnectivityManager().getActiveNetworkInfo();
        // False when there is no active network.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    public static void logVolleyError(String logTag, String message, VolleyError error) {
        // Without a network response there is no status or body to report, so only the error's
        // string form is logged.
        if (error.networkResponse == null) {
            // If there's no response, the error code is irrelevant.
            Log.e(logTag, message + ": " + error.toString());
        } else {
            logVolleyErrorDetails(logTag, message, error);
        }
    }

    private static void logVolleyErrorDetails(String logTag, String message, VolleyError error) {
        int errorCode = error.networkResponse.statusCode;

        // Starts empty so that when the charset is unsupported only the status code is logged.
        String errorData = "";
        try {
            // Try to retrieve the message from the response body.
            String encoding = HttpHeaderParser.parseCharset(error.networkResponse.headers);
            errorData = " - " + new String(error.networkResponse.data, encoding);
        } catch (UnsupportedEncodingException e) {
            Log.e(logTag, "Incoming header wanted unsupported encoding", e);
        }

        Log.e(logTag, message + ": " + errorCode + errorData);
    }

    public static NetworkUtils.RetryOnNetworkChangeReceiver registerConnectivityRetry(Context context,
            Runnable retryAction) {
        NetworkUtils.RetryOnNetworkChangeReceiver receiver = new NetworkUtils.RetryOnNetworkChangeReceiver(retryAction);
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver may fire right after
        // registration and the retry can run at once if already connected.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return receiver;
    }

    public static class ConnectivitySummary {
        public final boolean connected;
        public final boolean roaming;
        public final State state;
        public final int type;

        public ConnectivitySummary(int type, State state, boolean roaming, boolean connected) {
            this.type = type;
            this.roaming = roaming;
            this.connected = connected;
            this.state = state;
        }

        public String getStateName() {
            // Locale.US keeps lower-casing independent of the device locale, e.g. CONNECTED
            // becomes "connected".
            return this.state.name().toLowerCase(Locale.US);
        }

        public String getTypeName() {
            String typeName;
            switch (this.type) {
                case ConnectivityManager.TYPE_MOBILE:
                    typeName = "MOBILE";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    typeName = "WIFI";
                    break;
                case ConnectivityManager.TYPE_MOBILE_MMS:
                    typeName = "MOBILE_MMS";
                    break;
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    typeName = "MOBILE_SUPL";
                    break;
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    typeName = "MOBILE_DUN";
                    break;
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    typeName = "MOBILE_HIPRI";
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    typeName = "WIMAX";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    typeName = "BLUETOOTH";
                    break;
                case ConnectivityManager.TYPE_DUMMY:
                    typeName = "DUMMY";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    typeName = "ETHERNET";
                    break;
                default:
                    // Types not listed fall back to their number, e.g. type 42 yields "42".
                    typeName = Integer.toString(this.type);
                    break;
            }
            return typeName;
        }
    }

    public static class RetryOnNetworkChangeReceiver extends BroadcastReceiver {
        private final Runnable retryAction;

        public RetryOnNetworkChangeReceiver(Runnable retryAction) {
            this.retryAction = retryAction;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The current connection is checked instead of reading the intent, so broadcasts for a
            // lost network do nothing. The action runs on the main thread, where receivers
            // registered this way get their broadcasts.
            if (NetworkUtils.isConnected()) {
                this.retryAction.run();
            }
        }
    }
}
