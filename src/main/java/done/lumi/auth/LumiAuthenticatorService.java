/*
 * Creates the authenticator once per service instance and returns its binder to every bind.
 */
package done.lumi.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account manager the binder of LumiAccountAuthenticator.
 */
public class LumiAuthenticatorService extends Service {
    private LumiAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind, so onBind always finds the authenticator set.
        authenticator = new LumiAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
