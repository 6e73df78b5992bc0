/*
 * Retrieves the signed-in user's profile from the API as UserRef.ME, copies each returned field
 * into ProfilePreferences, and gives callers a UserProfile built from those stored values.
 * fetchProfile drives the network path: saveResult runs on a response and reportError runs on an
 * error, and each notifies the listener only when one is given. loadProfile wraps this for callers
 * that always want a profile, and falls back to stored values on failure. needsProfileUpdate lets
 * callers decide from stored state alone whether a fetch is required.
 */
package done.lumi.profile;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.api.LumiApi;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.preferences.ProfilePreferences;

/**
 * Fetches the current user's profile from the API and keeps it in ProfilePreferences.
 */
public final class ProfileManager {

    public interface NetworkProfileListener {
        void onSuccess(UserProfile result);
        void onFailure();
    }

    public interface ProfileListener {
        void onProfileLoaded(UserProfile profile);
    }

    public static boolean needsProfileUpdate(Context context) {
        ProfilePreferences prefs = ProfilePreferences.forContext(context);
        // True when no id is stored yet (a negative id such as -1) or when the stored profile
        // version differs from 1; for example, version 0 gives true even with id 42.
        return prefs.getId() < 0 || prefs.getProfileVersion() != 1L;
    }

    public static void fetchProfile(LumiApi api, final Context context,
                                    final ProfileManager.NetworkProfileListener listener)
    {
        api.getUserProfile(UserRef.ME, (result) -> saveResult(context, listener, result),
            (err) -> reportError(listener, err));
    }

    private static void saveResult(Context context, final ProfileManager.NetworkProfileListener listener
            , ProfileRequest.ProfileResult result)
    {
        ProfilePreferences prefs = ProfilePreferences.forContext(context);
        prefs.setProfileId(result.id);
        prefs.setUsername(result.username);
        prefs.setName(result.name);
        prefs.setEmail(result.email);
        prefs.setWebUrl(result.webUrl);

        prefs.setHasProfile(result.hasProfile);
        prefs.setHasTwitterProfile(result.hasTwitter);
        prefs.setTwitterWritePermission(result.hasTwitterWritePermission);
        prefs.setPrivate(result.isPrivate);

        // The listener receives the profile rebuilt from preferences after the writes above, not
        // the raw response.
        if (listener != null) {
            listener.onSuccess(getCurrentProfile(context));
        }
    }

    private static void reportError(ProfileManager.NetworkProfileListener listener
            , VolleyError e) {
        Log.w("ProfileManager", "Couldn't update current user profile.", e);
        if (listener != null) {
            listener.onFailure();
        }
    }

    public static void loadProfile(Context context, final ProfileManager.ProfileListener listener) {
        fetchProfile(LumiApplication.getInstance().createApi(), context
            , new ProfileManager.NetworkProfileListener() {
                @Override
                public void onSuccess(UserProfile result) {
                    listener.onProfileLoaded(result);
                }

                @Override
                public void onFailure() {
                    // A failed fetch still yields a profile, namely whatever preferences currently
                    // hold, possibly from an earlier successful fetch.
                    UserProfile profile = getCurrentProfile(context);
                    listener.onProfileLoaded(profile);
                }
            }
        );
    }

    public static UserProfile getCurrentProfile(Context context) {
        // Starts another background fetch with no listener, then reads the profile from
        // preferences below without waiting for that fetch.
        fetchProfile(LumiApplication.getInstance().createApi(), context, null);
        ProfilePreferences prefs = ProfilePreferences.forContext(context);
        return new UserProfile(prefs.getId(), prefs.getUsername(), prefs.getName()
            , prefs.getEmail(), prefs.getWebUrl(), prefs.hasProfile(), prefs.hasTwitterProfile()
            , prefs.hasTwitterWritePermission(), prefs.isPrivate());
    }
}
