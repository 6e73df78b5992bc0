/*
 * Handles the outcome of a Facebook login as its callback. Success stores the returned access
 * token for later reads. Cancel and error are logged and reported as analytics events, and an
 * error also shows a short generic-error toast. Subclasses supply only the analytics category,
 * which tags both the cancel and the error events.
 */
package done.lumi;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.Tracker;

import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;

public abstract class BaseFacebookListener implements FacebookCallback<LoginResult> {
    public static final String[] PERMISSIONS = {"public_profile", "email", "user_friends", "user_likes"};
    private static final String TAG = "BaseFacebookListener";
    private final Context mContext;
    /**
     * Null until onSuccess or saveToken runs; each later success replaces it.
     */
    private AccessToken accessToken;

    public BaseFacebookListener(Context context) {
        mContext = context;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        saveToken(loginResult);
    }

    /**
     * Public and separate from onSuccess, so a subclass that overrides onSuccess can still call it
     * and keep getAccessToken returning the new token.
     */
    public void saveToken(LoginResult loginResult) {
        accessToken = loginResult.getAccessToken();
        Log.d(TAG, "Successful Facebook login, token received");
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "Cancelled out of Facebook login.");
        sendAnalytics(Analytics.Action.FacebookLoginCancel);
    }

    @Override
    public void onError(FacebookException e) {
        Context context = this.mContext;
        // The stored context supplies both the message string and the toast's context, so it must
        // still be usable whenever an error arrives.
        Toast.makeText(context, context.getString(R.string.common__unknown_error), Toast.LENGTH_SHORT).show();
        Log.e(TAG, "Facebook login error.", e);
        sendAnalytics(Analytics.Action.FacebookLoginError);
    }

    protected void sendAnalytics(Analytics.Action action) {
        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(tracker, getAnalyticsCategory(), action).send();
    }

    public abstract Analytics.Category getAnalyticsCategory();
}
