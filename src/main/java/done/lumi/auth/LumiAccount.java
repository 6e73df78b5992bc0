/*
 * Wraps an Android Account and keeps the app's per-account data in AccountManager: a username, an
 * instant flag and two token types, "authtoken" and "ghosttoken". create stores these for a new
 * account, and the getters peek at AccountManager without prompting. Equality and hash follow the
 * wrapped Account, and parcelling writes only that Account, since the rest lives in
 * AccountManager.
 */
package done.lumi.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class LumiAccount implements Parcelable {

    private final Account account;

    /**
     * Package-private, so code outside this package gets instances from create or from a parcel.
     */
    LumiAccount(Account account) {
        this.account = account;
    }

    @Override
    public String toString() {
        return "LumiAccount<" + account.toString() + ">";
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof LumiAccount &&
                ((LumiAccount)other).account.equals(this.account));
    }

    @Override
    public int hashCode() {
        return account.hashCode();
    }

    public Account getAccount() {
        return this.account;
    }

    /**
     * Stored as "TRUE" or "FALSE" because AccountManager user data holds only strings.
     */
    protected void setInstant(final Context context, boolean instant) {
        AccountManager accountManager = AccountManager.get(context);
        String isInstant = instant ? "TRUE" : "FALSE";
        accountManager.setUserData(account, "IS_INSTANT", isInstant);
    }

    /**
     * Falls back to account.name when no USERNAME user data is set.
     */
    public String getUsername(final Context context) {
        AccountManager accountManager = AccountManager.get(context);
        String username = accountManager.getUserData(account, "USERNAME");
        if (username == null) {
            username = account.name;
        }
        return username;
    }

    /**
     * A null username throws NullPointerException inside isValidUsername; an invalid one is
     * rejected before anything is written.
     */
    public void setUsername(final Context context, final String username) {
        if (!isValidUsername(username)) {
            throw new IllegalArgumentException("Invalid username");
        }
        AccountManager accountManager = AccountManager.get(context);
        accountManager.setUserData(account, "USERNAME", username);
    }

    /**
     * Accepts 1 to 30 characters, all ASCII letters, digits or underscore: "jo_42" passes, "jo
     * smith" fails on the space, and any 31-character name fails.
     */
    public static boolean isValidUsername(final String username) {
        return !username.isEmpty() && username.length() <= 30 && username.matches("^\\w+$");
    }

    public void setAuthTokens(final Context context, final String authToken, final String ghostToken) {
        AccountManager accountManager = AccountManager.get(context);
        accountManager.setAuthToken(account, "authtoken", authToken);
        accountManager.setAuthToken(account, "ghosttoken", ghostToken);
    }

    /**
     * AccountManager invalidates by token value, so each current token is looked up first; later
     * peeks then return null for them.
     */
    public void invalidateAuthTokens(final Context context) {
        AccountManager accountManager = AccountManager.get(context);
        String authToken = getAuthToken(context);
        accountManager.invalidateAuthToken("done.lumi.authentication", authToken);
        String ghostToken = getGhostToken(context);
        accountManager.invalidateAuthToken("done.lumi.authentication", ghostToken);
    }

    /**
     * peekAuthToken returns the cached token or null and never asks the authenticator for a new
     * one.
     */
    public String getAuthToken(final Context context) {
        AccountManager accountManager = AccountManager.get(context);
        return accountManager.peekAuthToken(account,
                                            "authtoken");
    }

    public String getGhostToken(final Context context) {
        AccountManager accountManager = AccountManager.get(context);
        return accountManager.peekAuthToken(account,
                                            "ghosttoken");
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the Account is written; the private Parcel constructor reads it back the same way.
        out.writeParcelable(account, flags);
    }

    public static final Parcelable.Creator<LumiAccount> CREATOR
            = new Parcelable.Creator<LumiAccount>() {
        public LumiAccount createFromParcel(Parcel in) {
            return new LumiAccount(in);
        }

        public LumiAccount[] newArray(int size) {
            return new LumiAccount[size];
        }
    };

    private LumiAccount(Parcel in) {
        this.account = (Account)in.readParcelable(Account.class.getClassLoader());
    }

    /**
     * The username is set first, so an invalid one throws before any token or flag is stored.
     */
    static LumiAccount create(final Context          context,
                              final Account          account,
                              final String           username,
                              final String           authToken,
                              final String           ghostToken,
                              final boolean          isInstant) {
        LumiAccount lumiAccount = new LumiAccount(account);
        lumiAccount.setUsername(context, username);
        lumiAccount.setAuthTokens(context, authToken, ghostToken);
        lumiAccount.setInstant(context, isInstant);
        return lumiAccount;
    }

}
