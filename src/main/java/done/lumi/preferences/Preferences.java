/*
 * Base class for the typed preference stores. It wraps one SharedPreferences file with typed get
 * and set helpers and account-scoped variants whose key is the base key plus ":" and the current
 * account's name. Subclasses choose the file through getNamedSharedPreferences and build their
 * accessors on these helpers.
 */
package done.lumi.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import done.lumi.LumiApplication;
import done.lumi.auth.LumiAuth;

public abstract class Preferences {
    private final SharedPreferences preferences;

    /**
     * Builds the file name from the package, an optional "_suffix" and "_preferences". For
     * example, suffix "profile" gives "<package>_profile_preferences", and null gives
     * "<package>_preferences".
     */
    public static SharedPreferences getNamedSharedPreferences(Context context, String suffix) {
        if (suffix != null) {
            suffix = "_" + suffix;
        } else {
            suffix = "";
        }
        //noinspection deprecation
        return context.getSharedPreferences(context.getPackageName() + suffix + "_preferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return getNamedSharedPreferences(context, null);
    }

    protected boolean contains(String key) {
        return preferences.contains(key);
    }

    protected void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public Preferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    protected String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    protected void setString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a set sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    protected long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    protected void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    protected void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    protected String getAccountKey(String key) {
        Context context = LumiApplication.getContext();
        // Produces key + ":" + account name, e.g. "likes_count:X" for an account named X, or null
        // without an account. The account is looked up on every call, so a different account reads
        // and writes different keys.
        return LumiAuth.hasAccount(context) ? key + ":" + LumiAuth.getLumiAccount(context).getAccount().name : null;
    }

    protected String getAccountString(String key, String defaultValue) {
        // Does not guard against a null scoped key; it is handed straight to getString with the
        // default.
        return getString(getAccountKey(key), defaultValue);
    }

    protected void setAccountString(String key, String value) {
        String altKey = getAccountKey(key);
        // Scoped setters never write under a null key: they log and return.
        if (altKey == null) {
            Log.e(Preferences.class.getSimpleName(), String.format("Updating account-specific preferences for key %s without an existing account. Ignoring.", key));
            return;
        }
        setString(altKey, value);
    }

    protected void setAccountLong(String key, long value) {
        String altKey = getAccountKey(key);
        if (altKey == null) {
            Log.e(Preferences.class.getSimpleName(), String.format("Updating account-specific preferences for key %s without an existing account. Ignoring.", key));
            return;
        }
        setLong(altKey, value);
    }

    protected long getAccountLong(String key, long defaultValue) {
        return getLong(getAccountKey(key), defaultValue);
    }

    protected void setAccountBoolean(String key, boolean value) {
        String altKey = getAccountKey(key);
        if (altKey == null) {
            Log.e(Preferences.class.getSimpleName(), String.format("Updating account-specific preferences for key %s without an existing account. Ignoring.", key));
            return;
        }
        setBoolean(altKey, value);
    }

    protected boolean getAccountBoolean(String key, boolean defaultValue) {
        return getBoolean(getAccountKey(key), defaultValue);
    }
}
