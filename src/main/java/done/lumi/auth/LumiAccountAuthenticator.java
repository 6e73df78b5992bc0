/*
 * Android account authenticator for this app's accounts, called by AccountManager. addAccount
 * refuses a second account, returning an error bundle and posting a toast to the main thread;
 * otherwise it returns an intent that opens LoginActivity with the caller's response attached.
 * getAuthToken returns a cached token directly, or, when none is cached, a LoginActivity intent
 * carrying the account name and requested token type. The remaining operations return null.
 */
package done.lumi.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import done.lumi.R;
import done.lumi.activity.LoginActivity;

public class LumiAccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public LumiAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType, String[] requiredFeatures,
                             Bundle options) {

        // Only allow a single account at this time.
        if (LumiAuth.hasAccount(mContext)) {
            return createErrorBundle();
        }

        return createLoginBundle(response);
    }

    private Bundle createLoginBundle(AccountAuthenticatorResponse response) {

        final Intent loginIntent = new Intent(mContext, LoginActivity.class);

        // The response travels in the intent so the activity can finish this AccountManager
        // request.
        loginIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, loginIntent);
        return bundle;
    }

    @SuppressLint("ShowToast")
    private Bundle createErrorBundle() {
        final Bundle toastErrorBundle = new Bundle();
        // The caller gets an error code and a localised message instead of an intent.
        toastErrorBundle.putInt(AccountManager.KEY_ERROR_CODE, 1);
        toastErrorBundle.putString(AccountManager.KEY_ERROR_MESSAGE,
                mContext.getString(R.string.androidaccountmanager_error_message_multiple_accounts_not_supported));

        // addAccount may run off the main thread, so the toast is posted to the main looper rather
        // than shown directly.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> showErrorToast());

        return toastErrorBundle;
    }

    final void showErrorToast() {
        Toast.makeText(mContext,
                R.string.androidaccountmanager_error_message_multiple_accounts_not_supported,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
            Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {

        AccountManager accountManager = AccountManager.get(mContext);
        // Only the cache is consulted; an empty string counts as missing, the same as null.
        String authToken = accountManager.peekAuthToken(account, authTokenType);

        Bundle bundleData;
        if (!TextUtils.isEmpty(authToken)) {
            bundleData = new Bundle();
            bundleData.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundleData.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundleData.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // Extras use plain string keys, so LoginActivity must read the same names to pre-fill
            // the login and return the right token type.
            final Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("ARG_EXISTING_USERNAME", account.name);
            intent.putExtra("ARG_TOKEN_TYPE_TO_RETURN", authTokenType);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

            bundleData = new Bundle();
            bundleData.putParcelable(AccountManager.KEY_INTENT, intent);
        }

        return bundleData;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The same label is returned for every token type.
        return "Lumi";
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
            Account account, String[] features) {

        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return null;
    }
}
