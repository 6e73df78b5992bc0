package done.lumi.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

import java.util.Locale;

/**
 * A fixed snapshot of the active network's fields at the moment getConnectivitySummary ran.
 */
public class NetworkUtils$ConnectivitySummary {
    public final boolean connected;
    public final boolean roaming;
    public final State state;
    public final int type;

    public NetworkUtils$ConnectivitySummary(int type, State state, boolean roaming, boolean connected) {
        this.type = type;
        this.roaming = roaming;
        this.connected = connected;
        this.state = state;
    }

    public String getStateName() {
        // Locale.US keeps the lowercasing independent of the device locale.
        return this.state.name().toLowerCase(Locale.US);
    }

    /**
     * Maps known ConnectivityManager types to names. Any other value comes back as its decimal
     * string, so 17 becomes "17".
     */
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
                typeName = Integer.toString(this.type);
                break;
        }
        return typeName;
    }
}
