package done.lumi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkUtils$RetryOnNetworkChangeReceiver extends BroadcastReceiver {
    private final Runnable retryAction;

    public NetworkUtils$RetryOnNetworkChangeReceiver(Runnable retryAction) {
        this.retryAction = retryAction;
    }

    /**
     * Runs retryAction for every connectivity broadcast that arrives while connected, so it may
     * run several times.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isConnected()) {
            this.retryAction.run();
        }
    }
}
