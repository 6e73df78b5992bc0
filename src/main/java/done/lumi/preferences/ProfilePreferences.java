/*
 * Caches profile details and flags for the signed-in user in the "profile" preferences file, all
 * under account-scoped keys so each account keeps its own copy. Writes go through the base scoped
 * helpers, which log and drop the value when there is no account. saveProfile stores an id and a
 * username and resets the profile version to 1 in one call.
 */
package done.lumi.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ProfilePreferences extends Preferences {
    private static final String PREF_PROFILE_ID = "profile_id"; // long
    private static final String PREF_PROFILE_USERNAME = "profile_username"; // String
    private static final String PREF_PROFILE_NAME = "profile_name"; // String
    private static final String PREF_PROFILE_EMAIL = "profile_email"; // String
    private static final String PREF_PROFILE_WEB_URL = "profile_web_url"; // String
    private static final String PREF_PROFILE_HAS_PROFILE = "has_profile"; // boolean
    private static final String PREF_PROFILE_HAS_TWITTER = "profile_has_twitter"; // boolean
    private static final String PREF_PROFILE_HAS_TWITTER_WRITE_PERMISSION = "profile_has_twitter_write_permission"; // boolean
    private static final String PREF_PROFILE_IS_PRIVATE = "profile_is_private"; // boolean
    private static final String PREF_PROFILE_VERSION = "profile_version"; // long

    public ProfilePreferences(SharedPreferences preferences) {
        super(preferences);
    }

    public static ProfilePreferences forContext(Context context) {
        return new ProfilePreferences(getNamedSharedPreferences(context, "profile"));
    }

    public long getProfileVersion() {
        // Defaults to 1, the same value resetProfileVersion writes, so a version never stored and
        // a reset version read alike.
        return getAccountLong(PREF_PROFILE_VERSION, 1);
    }

    public void resetProfileVersion() {
        setAccountLong(PREF_PROFILE_VERSION, 1);
    }

    /**
     * Takes an int id that setProfileId stores as a long; getId narrows it back to int. Each of
     * the three calls is a separate write and is skipped without an account.
     */
    public static void saveProfile(Context context, int profileId, String username) {
        ProfilePreferences profilePreferences = forContext(context);
        profilePreferences.setProfileId(profileId);
        profilePreferences.setUsername(username);
        profilePreferences.resetProfileVersion();
    }

    public void setProfileId(long profileId) {
        setAccountLong(PREF_PROFILE_ID, profileId);
    }

    public int getId() {
        // Returns -1 when no id is stored for this account.
        return (int) getAccountLong(PREF_PROFILE_ID, -1);
    }

    public void setUsername(String username) {
        setAccountString(PREF_PROFILE_USERNAME, username);
    }

    public String getUsername() {
        // Returns an empty string rather than null when no username is stored; the other string
        // getters use the same default.
        return getAccountString(PREF_PROFILE_USERNAME, "");
    }

    public void setName(String name) {
        setAccountString(PREF_PROFILE_NAME, name);
    }

    public String getName() {
        return getAccountString(PREF_PROFILE_NAME, "");
    }

    public void setEmail(String email) {
        setAccountString(PREF_PROFILE_EMAIL, email);
    }

    public String getEmail() {
        return getAccountString(PREF_PROFILE_EMAIL, "");
    }

    public void setWebUrl(String webUrl) {
        setAccountString(PREF_PROFILE_WEB_URL, webUrl);
    }

    public String getWebUrl() {
        return getAccountString(PREF_PROFILE_WEB_URL, "");
    }

    public void setHasProfile(boolean hasProfile) {
        setAccountBoolean(PREF_PROFILE_HAS_PROFILE, hasProfile);
    }

    public boolean hasProfile() {
        // Defaults to false, as do the two Twitter flags below.
        return getAccountBoolean(PREF_PROFILE_HAS_PROFILE, false);
    }

    public void setHasTwitterProfile(boolean hasTwitter) {
        setAccountBoolean(PREF_PROFILE_HAS_TWITTER, hasTwitter);
    }

    public boolean hasTwitterProfile() {
        return getAccountBoolean(PREF_PROFILE_HAS_TWITTER, false);
    }

    public void setTwitterWritePermission(boolean hasWritePermission) {
        setAccountBoolean(PREF_PROFILE_HAS_TWITTER_WRITE_PERMISSION, hasWritePermission);
    }

    public boolean hasTwitterWritePermission() {
        return getAccountBoolean(PREF_PROFILE_HAS_TWITTER_WRITE_PERMISSION, false);
    }

    public void setPrivate(boolean isPrivate) {
        setAccountBoolean(PREF_PROFILE_IS_PRIVATE, isPrivate);
    }

    public boolean isPrivate() {
        // Unlike the other flags it defaults to true, so an unknown privacy state reads as
        // private.
        return getAccountBoolean(PREF_PROFILE_IS_PRIVATE, true);
    }
}
