/*
 * Asks the server to start a password reset for an email address with a POST whose JSON body holds
 * that address. The class extends the raw LumiJsonRequest type, so it keeps its own Boolean
 * listener and casts the delivered object back to Boolean. Only a 200 status counts as success.
 */
package done.lumi.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import done.lumi.analytics.AnalyticsErrorLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetRequest extends LumiJsonRequest {


    private final Response.Listener<Boolean> listener;
    private final String email;

    public PasswordResetRequest(final String url, final String email,
                                final Response.Listener<Boolean> listener,
                                final Response.ErrorListener errorListener) {
        super(Method.POST, url, createEmailBody(email)
                .toString(), listener, new AnalyticsErrorLogger(errorListener, url, Method.POST));
        this.listener = listener;
        this.email = email;
    }

  /**
   * A JSONException is rethrown unchecked, so the constructor fails rather than sending an empty
   * body.
   */
  private static JSONObject createEmailBody(String email) {
    try {
      final JSONObject emailBody = new JSONObject();
      emailBody.put("email", email);
      return emailBody;
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

    @Override
    protected Map<String, String> getParams() {
        final Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("client_id", "YOUR_CLIENT_ID");
        return params;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(final NetworkResponse response) {
        if (response.statusCode == 200) {
            return Response.success(true, null);
        } else {
            // Any other status, including other 2xx codes such as 204, becomes an error that
            // carries the raw response.
            final VolleyError error = new VolleyError(response);
            return Response.error(error);
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverSuccess((Boolean) response);
    }

    protected void deliverSuccess(Boolean response) {
        listener.onResponse(response);
    }
}
