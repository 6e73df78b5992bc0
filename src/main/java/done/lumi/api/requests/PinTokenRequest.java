/*
 * Exchanges a username and PIN for authentication details with a POST. The POST sends the
 * username, pin, a grant type of pin and a client id as form parameters, and the reply is parsed
 * with TokenRequest.parseAuthDetails. The class extends the raw LumiRequest type, so it keeps its
 * own typed listener and casts the delivered object back to AuthDetails.
 */
package done.lumi.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import done.lumi.analytics.AnalyticsErrorLogger;

import java.util.HashMap;
import java.util.Map;

public class PinTokenRequest extends LumiRequest {

  private final Response.Listener<TokenRequest.AuthDetails> listener;
  private final String username;
  private final String pin;

  public PinTokenRequest(final String url, final String username, final String pin,
                         final Response.Listener<TokenRequest.AuthDetails> listener,
                         final Response.ErrorListener errorListener) {
    // Errors pass through AnalyticsErrorLogger with the URL and method before they reach the
    // caller's listener.
    super(Method.POST, url, new AnalyticsErrorLogger(errorListener, url, Method.POST));
    this.listener = listener;
    this.username = username;
    this.pin = pin;
  }

  @Override
  protected void deliverResponse(Object response) {
    deliverAuthDetails((TokenRequest.AuthDetails) response);
  }

  protected void deliverAuthDetails(TokenRequest.AuthDetails response) {
    listener.onResponse(response);
  }

  @Override
  protected Map<String, String> getParams() {
    final Map<String, String> params = new HashMap<>();
    params.put("username", username);
    params.put("pin", pin);
    params.put("grant_type", "pin");
    params.put("client_id", "YOUR_CLIENT_ID");
    return params;
  }

  @Override
  protected Response<TokenRequest.AuthDetails> parseNetworkResponse(final NetworkResponse response) {
    return TokenRequest.parseAuthDetails(response);
  }
}
