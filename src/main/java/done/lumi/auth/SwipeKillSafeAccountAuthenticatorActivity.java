/*
 * Login screen base that turns a successful sign-in into one system account and an AccountManager
 * result. onLoginSuccess clears app state when the user changes. processAuthDetails removes
 * another user's account first and waits for the removal callback. returnAuthResult then creates
 * the account if no complete one exists, fills the result with the requested token and finishes.
 * onDestroy sends a cancellation to any authenticator response carried by the launching intent.
 */
package done.lumi.auth;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.AccountAuthenticatorActivityWithToolbar;
import done.lumi.api.requests.TokenRequest;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.ProfilePreferences;

/**
 * Used when prompting the user to log in because we don't have an account, but one should be created.
 */
public abstract class SwipeKillSafeAccountAuthenticatorActivity extends AccountAuthenticatorActivityWithToolbar {

    @Override
    public void onDestroy() {
        // report a cancellation to a waiting authenticator response
        final AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // When the launching intent carries an authenticator response, destroying the activity
        // sends ERROR_CODE_CANCELED to it, so a caller blocked on the AccountManager request gets
        // an answer.
        if (response != null) {
            response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
        }
        super.onDestroy();
    }

    /**
     * Update the user's token
     * @param authDetails
     */
    public void onLoginSuccess(final TokenRequest.AuthDetails authDetails) {
        Log.i("SKSAccountAuthenticator", "Successful login");
        // Local state for the previous account is cleared before the new login details are
        // applied, unless the same user signs in again.
        final LumiAccount currentAccount = LumiAuth.getLumiAccount(this);
        // A null current account also counts as a change of user, so onAccountDeleted runs on a
        // first sign-in too; only a matching username keeps the local state.
        if (currentAccount == null || !currentAccount.getUsername(this).equals(authDetails.username)) {
            LumiApplication.getInstance().onAccountDeleted();
        }
        processAuthDetails(authDetails);
    }

    protected void processAuthDetails(final TokenRequest.AuthDetails authDetails) {
        final LumiAccount existingAccount = LumiAuth.getLumiAccount(this);
        boolean newAccount = existingAccount != null && !existingAccount.getUsername(this).equals(authDetails.username);
        // True only when a complete account exists for a different username. The old account must
        // be gone before returnAuthResult runs, because createAccount throws while a complete
        // account exists, so the result is produced from the removal callback.
        if (newAccount) {
            LumiAuth.deleteAccount(this, new AccountManagerCallback() {
                @Override
                public void run(AccountManagerFuture future) {
                    SwipeKillSafeAccountAuthenticatorActivity.this.onAccountRemoved(authDetails, future);
                }
            });
            final LoginManager loginManager = LoginManager.getInstance();
            loginManager.logOut();
        } else {
            returnAuthResult(authDetails);
        }
    }

    final void onAccountRemoved(final TokenRequest.AuthDetails authDetails, final AccountManagerFuture future) {
        returnAuthResult(authDetails);
    }

    private void returnAuthResult(final TokenRequest.AuthDetails authDetails) {
        final LumiAccount existingAccount = LumiAuth.getLumiAccount(this);
        // A returning user keeps the existing account, and only the result is sent. The profile is
        // saved before the null check, so it is stored even when account creation fails; in that
        // case no result is set and the activity stays open.
        if (existingAccount == null) {
            final LumiAccount account = LumiAuth.createAccount(this, authDetails.username, authDetails.accessToken, authDetails.ghostToken, false);
            ProfilePreferences.saveProfile(this, authDetails.userId, authDetails.username);
            if (account == null) {
                Log.w("SKSAccountAuthenticator", "Couldn't create a system account.");
                return;
            }
        }

        final Intent resultIntent = new Intent();
        resultIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME, authDetails.username);
        resultIntent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "done.lumi.authentication");
        final String tokenType = getIntent().getStringExtra("ARG_TOKEN_TYPE_TO_RETURN");
        // A "ghosttoken" extra returns the ghost token; any other value, or no extra, returns the
        // access token.
        if (tokenType != null && tokenType.equals("ghosttoken")) {
            resultIntent.putExtra(AccountManager.KEY_AUTHTOKEN, authDetails.ghostToken);
        } else {
            resultIntent.putExtra(AccountManager.KEY_AUTHTOKEN, authDetails.accessToken);
        }
        setAccountAuthenticatorResult(resultIntent.getExtras());
        setResult(RESULT_OK, resultIntent);

        final String toastText = getString(R.string.signed_in_short);
        Toast.makeText(getApplication(), toastText, Toast.LENGTH_LONG).show();

        final LumiPreferences preferences = LumiPreferences.forContext(this);
        preferences.setCompletedOnboarding(true);
        preferences.setShouldCheckForPersonalRecs(false);

        finish();
    }

}
