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

public class NetworkUtils {

    /**
     * Uses the application context, so it works without an Activity.
     */
    static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) LumiApplication.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Null when there is no active network; callers must check for it.
     */
    public static NetworkUtils$ConnectivitySummary getConnectivitySummary() {
        NetworkInfo activeNetwork = getConnectivityManager().getActiveNetworkInfo();
        return activeNetwork == null ? null : new NetworkUtils$ConnectivitySummary(activeNetwork.getType(),
                activeNetwork.getState(), activeNetwork.isRoaming(), activeNetwork.isConnected());
    }

    public static boolean isConnected() {
        NetworkInfo activeNetworkInfo = getConnectivityManager().getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    public static void logVolleyError(String logTag, String message, VolleyError error) {
        if (error.networkResponse == null) {
            // If there's no response, the error code is irrelevant.
            Log.e(logTag, message + ": " + error.toString());
        } else {
            logVolleyErrorDetails(logTag, message, error);
        }
    }

    private static void logVolleyErrorDetails(String logTag, String message, VolleyError error) {
        int errorCode = error.networkResponse.statusCode;

        String errorData = "";
        try {
            // Try to retrieve the message from the response body.
            String encoding = HttpHeaderParser.parseCharset(error.networkResponse.headers);
            errorData = " - " + new String(error.networkResponse.data, encoding);
        } catch (UnsupportedEncodingException e) {
            // The status code is still logged below, just without the body.
            Log.e(logTag, "Incoming header wanted unsupported encoding", e);
        }

        Log.e(logTag, message + ": " + errorCode + errorData);
    }

    /**
     * The caller owns the returned receiver and must unregister it with the same context.
     */
    public static NetworkUtils$RetryOnNetworkChangeReceiver registerConnectivityRetry(Context context,
            Runnable retryAction) {
        NetworkUtils$RetryOnNetworkChangeReceiver receiver = new NetworkUtils$RetryOnNetworkChangeReceiver(retryAction);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return receiver;
    }

}
