package done.lumi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Stands in for the device's account service in getAuthTokenByFeatures, which Robolectric's
 * AccountManager lacks: the token comes from the first account of the type, as the service
 * answers when such an account exists. Registered in robolectric.properties.
 */
@Implements(AccountManager.class)
public class ShadowAccountManagerByFeatures extends ShadowAccountManager {

    /**
     * Replaces AccountManager's method wherever this shadow is registered. The features and
     * add-account options are not used.
     */
    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType, String[] features,
            Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        // Needs at least one account of the type. With none, index 0 throws
        // ArrayIndexOutOfBoundsException.
        Account account = getAccountsByType(accountType)[0];
        return getAuthToken(account, authTokenType, getAuthTokenOptions, activity, callback, handler);
    }
}
