/*
 * Stores a push registration token, a sent-to-server flag and an instance id in the "gcm"
 * preferences file, each under an account-scoped key. Every accessor goes through
 * requireAccountKey, so any call made with no account throws instead of being logged and skipped.
 */
package done.lumi.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class GcmPreferences extends Preferences {

    public static GcmPreferences forContext(Context context) {
        return new GcmPreferences(getNamedSharedPreferences(context, "gcm"));
    }

    public GcmPreferences(SharedPreferences preferences) {
        super(preferences);
    }

    public void setRegistrationToken(String token) {
        setString(requireAccountKey("registration_token"), token);
    }

    public String getRegistrationToken() {
        String key = requireAccountKey("registration_token");
        // The contains check makes a token that was never saved read as null, while a stored empty
        // string still comes back as "".
        if (!contains(key)) {
            return null;
        }
        return getString(key, "");
    }

    public void setSentTokenToServer(boolean sentTokenToServer) {
        setBoolean(requireAccountKey("sent_token_to_server"), sentTokenToServer);
    }

    public boolean isSentTokenToServer() {
        return getBoolean(requireAccountKey("sent_token_to_server"), false);
    }

    public void setInstanceId(String instanceId) {
        setString(requireAccountKey("instance_id"), instanceId);
    }

    /**
     * Turns the base key into its account-scoped form and throws a RuntimeException when
     * getAccountKey returns null because there is no account.
     */
    private String requireAccountKey(String key) {
        String accountKey = getAccountKey(key);
        if (accountKey == null) {
            throw new RuntimeException("Cannot retrieve account-specific key " + key + " without an account.");
        }
        return accountKey;
    }
}
