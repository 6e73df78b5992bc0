package done.lumi.auth;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.api.LumiRetryPolicy;

import java.net.HttpURLConnection;

/**
 * On HTTP 401 the stored tokens are invalidated, then the error always goes to the base retry
 * policy.
 */
public class AuthRetryPolicy extends LumiRetryPolicy {
    @Override
    public void retry(VolleyError error) throws VolleyError {

        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)/*401*/ {
            Log.e("AuthRetryPolicy", "Auth failure - 401 received");
            
            Context context = LumiApplication.getContext();
            LumiAccount account = LumiAuth.getLumiAccount(context);
            // Without a stored account there is nothing to invalidate, but the error still reaches
            // the base policy.
            if (account!=null) {
                // If we get a 401 then our access token has expired.
                // To make sure we don't use it again, invalidate the one we have
                account.invalidateAuthTokens(context);
            }
        }

        // Then let the standard policy handle the error.
        super.retry(error);
    }
}
