/*
 * Onboards a new user without any input from them: the server issues instant credentials, those
 * credentials are exchanged for tokens, and the tokens back a locally created account. Each step
 * starts from the success callback of the step before, and every failure branch ends in
 * onAccountInitError, which records an analytics event and runs onFailure. Once the account
 * exists, the profile is saved, push registration is started and the device owner's name and
 * e-mail are sent to the server. The collaborators and both callbacks are fixed at construction
 * and shared by every step.
 */
package done.lumi;

import static done.lumi.analytics.Analytics.Action.AutoUserProfileUpdate;
import static done.lumi.analytics.Analytics.Action.RabProgress;
import static done.lumi.analytics.Analytics.Action.RegisterAndBootstrapError;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.android.gms.analytics.Tracker;

import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Category;
import done.lumi.api.LumiApi;
import done.lumi.api.requests.InstantSignUpRequest;
import done.lumi.api.requests.TokenRequest;
import done.lumi.auth.LumiAccount;
import done.lumi.auth.LumiAuth;
import done.lumi.gcm.GcmRegistrationIntentService;
import done.lumi.preferences.ProfilePreferences;
import done.lumi.utils.AndroidProfileUtils;
import done.lumi.utils.AndroidProfileUtils.AndroidProfile;
import done.lumi.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives onboarding as a callback chain: instant sign-up, then token login, then local account
 * creation. Exactly one of onSuccess or onFailure runs per path that reaches the end; an
 * IllegalStateException from account creation runs onFailure.
 */
public class RegisterAndBootstrap {
    private static final String TAG = "RegisterAndBootstrap";

    private final Context mContext;
    private final LumiApi api;
    private final Runnable onSuccess;
    private final Runnable onFailure;
    private final Tracker analyticsTracker;

    public RegisterAndBootstrap(Context mContext, LumiApi api, Tracker analyticsTracker, Runnable onSuccess, Runnable onFailure) {
        this.mContext = mContext;
        this.api = api;
        this.analyticsTracker = analyticsTracker;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }


    /**
     * Each call sends a new sign-up request and runs the whole chain again, so a second call can
     * run onSuccess or onFailure a second time.
     */
    public void registerInstantUser() {
        Log.d(TAG, "Registering as instant user.");
        api.instantSignUp(
                response -> onInstantSignUpSuccess(response),
                volleyError -> onAccountInitError(volleyError)
        );
    }

    private void onInstantSignUpSuccess(@NonNull InstantSignUpRequest.InstantSignupResult response) {
        trackEvent(RabProgress, "registration success");
        // The server-issued username is checked before any token request, so a rejected name ends
        // the chain here. The specific name is tracked first; onAccountInitError then adds a
        // generic "Unknown error" event because no VolleyError is passed.
        if (!LumiAccount.isValidUsername(response.username)) {
            Log.e(TAG, "Invalid username to create account.");
            trackEvent(RegisterAndBootstrapError, "Invalid username: " + response.username);
            onAccountInitError(null);
        } else {
            login(response.username, response.password);
        }
    }

    private void login(String username, String password) {
        api.requestAuthToken(username, password,
                result -> onLoginSuccess(result),
                error -> onAccountInitError(error)
        );
    }

    private void onLoginSuccess(@NonNull TokenRequest.AuthDetails details) {
        trackEvent(RabProgress, "login success");
        createAccountFromAuth(details);
    }

    private void createAccountFromAuth(@NonNull TokenRequest.AuthDetails details) {
        LumiAccount account;
        try {
            account =
                    LumiAuth.createAccount(mContext,
                            details.username,
                            details.accessToken,
                            details.ghostToken,
                            true);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Failed to create account.", e);
            onAccountInitError(null);
            return;
        }

        trackEvent(RabProgress, "created account");

        // A null account is handled like the exception case: onFailure runs and none of the
        // follow-up steps happen.
        if (account != null) {
            ProfilePreferences.saveProfile(mContext, details.userId, details.username);
            GcmRegistrationIntentService.start(mContext);
            // The profile update never changes which callback runs, because its success handler
            // does nothing and its error handler only logs. onSuccess is therefore run here
            // whatever that request's result is.
            updateUserProfile();
            onSuccess.run();
        } else {
            onAccountInitError(null);
        }
    }

    /**
     * Shared failure sink for every step. A null error means a local failure (rejected username,
     * exception from account creation or a null account) that has no HTTP details. With an error,
     * the label carries the HTTP status, so a 409 reply is tracked as "Account init failed: 409".
     * A request that got no response at all is tracked as "(no response)". onFailure runs in all
     * three cases.
     */
    @VisibleForTesting
    void onAccountInitError(@Nullable VolleyError error) {
        if (error != null) {
            NetworkUtils.logVolleyError(TAG, "Lumi account init failed with HTTP error", error);
            if (error.networkResponse == null) {
                trackEvent(RegisterAndBootstrapError,
                        "Account init failed: (no response)");
            } else {
                int statusCode = error.networkResponse.statusCode;
                trackEvent(RegisterAndBootstrapError,"Account init failed: " + statusCode);
            }
        } else {
            Log.e(TAG, "Failed to init Lumi Account.");
            trackEvent(RegisterAndBootstrapError,"Unknown error");
        }
        onFailure.run();
    }



    /**
     * Name and e-mail come from the device owner's profile only when READ_CONTACTS is already
     * granted; the permission is checked here, never requested. Without it, or without a profile,
     * both values stay null and the update request is still sent.
     */
    private void updateUserProfile() {
        final boolean hasPermission = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        final AndroidProfile profile =
                hasPermission ? AndroidProfileUtils.getProfile(mContext) : null;
        final String realName;
        final String email;
        if (profile != null) {
            realName = profile.getPrimaryName();
            email = profile.getPrimaryEmail();
            trackEvent(AutoUserProfileUpdate,
                    "has name = " + (realName != null) + " has email = " + (email != null));
        } else {
            Log.w(TAG, "Cannot retrieve user profile.");
            realName = null;
            email = null;
        }

        Log.d(TAG, "Updating user details: name=" + realName + " email=" + email
                + " isPrivate=" + null);

        api.updateProfileDetails(
                null,
                realName,
                email,
                null,
                null,
                updated -> onProfileUpdated(updated),
                error -> onProfileUpdateError(error));
    }

    // Nothing to do once the profile update went through.
    private static void onProfileUpdated(Boolean updated) {
        return;
    }

    /**
     * A failed update is only logged and does not run onFailure, because the outcome of onboarding
     * is already decided by this point.
     */
    @VisibleForTesting
    void onProfileUpdateError(@NonNull VolleyError volleyError) {
        final boolean isKnownError = isEmailTaken(volleyError);
        Log.e(TAG, "Cannot update user details. Email already taken: " + isKnownError, volleyError);
    }

    // The server reports a taken e-mail address through the "error" field of the response body.
    private boolean isEmailTaken(@NonNull VolleyError volleyError) {
        // A missing network response yields false. A body that cannot be decoded with its charset,
        // is not JSON, or has no string "error" field also yields false, because the exception is
        // swallowed.
        boolean result = false;
        if (volleyError.networkResponse != null) {
            try {
                // Volley's parseCharset falls back to its default charset when the Content-Type
                // header names none.
                final String charset =
                        HttpHeaderParser.parseCharset(volleyError.networkResponse.headers);
                final String json = new String(volleyError.networkResponse.data, charset);
                JSONObject errorObj = new JSONObject(json);
                final String errorStr = errorObj.getString("error");
                result = "email_address_not_available".equals(errorStr);
            } catch (UnsupportedEncodingException | JSONException ignored) {}
        }
        return result;
    }

    /**
     * Every event is filed under the Onboarding category and has no numeric value.
     */
    private void trackEvent(Analytics.Action action, String label) {
        Analytics.eventTracker(analyticsTracker, Category.Onboarding, action, label)
                .send();
    }
}
