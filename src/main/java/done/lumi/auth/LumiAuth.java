package done.lumi.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Static utilities for Lumi accounts.
 */
public class LumiAuth {

    /**
     * Find out if we have a user account.
     * @param context a context
     * @return true if we have an account
     */
    public static boolean hasAccount(final Context context) {
        // An account counts only when both its auth token and ghost token are present, so a
        // half-created system account makes this return false.
        return getLumiAccount(context) != null;
    }

    /**
     * Get all of the Lumi account matches on the device. Normally, there should be just one.
     * @param context a context
     * @return the accounts (possibly an empty array)
     */
    public static Account[] getLumiAccounts(final Context context) {
        final AccountManager accountManager = AccountManager.get(context);
        return accountManager.getAccountsByType("done.lumi.authentication");
    }

    /**
     * Get a Lumi account, if we have one. This only returns an account if we have all the tokens we need.
     * @param context a context
     * @return the first account, or null
     */
    public static LumiAccount getLumiAccount(final Context context) {
        // Accounts are checked in the order the AccountManager returns them, and the first
        // complete one wins; incomplete ones are skipped, not removed.
        final Account[] accounts = getLumiAccounts(context);
        for (final Account account : accounts) {
            final LumiAccount lumiAccount = new LumiAccount(account);
            if (isAccountComplete(lumiAccount, context)) {
                return lumiAccount;
            }
        }
        return null;
    }

    private static boolean isAccountComplete(final LumiAccount account, final Context context) {
        // Both tokens must be non-null; an account with only one of them is treated as if it did
        // not exist.
        return account.getAuthToken(context) != null && account.getGhostToken(context) != null;
    }

    /**
     * Get an auth token (and refresh it) through a dialog if needed. Don't run this in the UI thread.
     * @param activity an activity
     * @param authTokenType the auth token type
     * @return the auth token
     * @throws UserRefusedToEnterCredsException
     * @throws AuthFailedUnexpectedlyException
     */
    @Nullable
    @SneakyThrows
    public static String getAuthToken(Activity activity, String authTokenType) {
        final AccountManager manager = AccountManager.get(activity);

        // With no account of this type, the framework may show its own UI through the activity to
        // add one; getResult below blocks until that finishes, so this must not be called on the
        // main thread.
        final AccountManagerFuture<Bundle> future = manager.getAuthTokenByFeatures("done.lumi.authentication", authTokenType, null, activity,
            null, null, null, null);
        try {
            final Bundle result = future.getResult();
            // This can be null when the result bundle holds no token, which is why the method is
            // marked nullable.
            return result.getString(AccountManager.KEY_AUTHTOKEN);
        } catch (OperationCanceledException e) {
            Log.i("LumiAuth", "User refused to enter creds.");
            // A cancelled dialog is reported as its own exception type so callers can tell a
            // refusal apart from a real failure.
            throw new UserRefusedToEnterCredsException();
        } catch (IOException | AuthenticatorException e) {
            e.printStackTrace();
            throw new AuthFailedUnexpectedlyException();
        }
    }

    /**
     * Create an account and save the token.
     * @param context a context
     * @param username the username
     * @param token the auth token
     * @param ghostToken the ghost token
     * @param instant true to name the account "Lumi" instead of the username
     * @return the new account
     */
    @Nullable
    public static LumiAccount createAccount(final Context context, final String username, final String token, final String ghostToken, final boolean instant) {
        // Only a complete account blocks creation; incomplete leftovers are removed by the loop
        // below.
        if (hasAccount(context)) {
            throw new IllegalStateException("Cannot create more than one account.");
        }
        final AccountManager accountManager = AccountManager.get(context);

        // cleanup - if we tried to create an account that wasn't complete, delete it (shouldn't happen)
        final Account[] toDelete = getLumiAccounts(context);
        // Because of the check above, every account of this type that is still present here is
        // incomplete, so all of them are removed. From API 22 the removal is done before the
        // account below is added; before that it is only requested, without waiting for it.
        for (Account account : toDelete) {
            Log.e("LumiAuth", "Removing an invalid account: " + account);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                accountManager.removeAccountExplicitly(account);
            } else {
                accountManager.removeAccount(account, null, null);
            }
        }

        // In instant mode every account gets the same fixed name, whatever the username is.
        final String accountName = instant ? "Lumi" : username;

        final Account account = new Account(accountName, "done.lumi.authentication");
        // addAccountExplicitly returns false, for example when an account with the same name and
        // type already exists; null is returned then and no tokens are saved.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            Log.d("LumiAuth", "Account created for username: " + username);
            return LumiAccount.create(context, account, username, token, ghostToken, instant);
        } else {
            return null;
        }
    }

    /**
     * Checks only the account type, not whether the tokens are present, unlike hasAccount.
     */
    public static boolean containsLumiAccount(final Account[] accounts) {
        boolean hasLumi = false;
        for (final Account account : accounts) {
            if (account.type.equals("done.lumi.authentication")) {
                hasLumi = true;
                break;
            }
        }
        return hasLumi;
    }

    /**
     * Delete the account.
     * @param context
     */
    public static AccountManagerFuture<Boolean> deleteAccount(final Context context, final AccountManagerCallback<Boolean> callback) {
        // This throws a NullPointerException when there is no complete account, so callers must
        // check hasAccount first.
        final Account account = getLumiAccount(context).getAccount();
        // delete the account
        final AccountManager accountManager = AccountManager.get(context);

        AccountManagerFuture<Boolean> managerFuture = accountManager.removeAccount(account, callback, null);
        // The removal is asynchronous, so this is logged before it actually completes; the
        // callback is run when it does.
        Log.i("LumiAuth", "Account deleted.");

        return managerFuture;
    }

}
