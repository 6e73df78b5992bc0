package done.lumi.api.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;

import done.lumi.api.LumiRetryPolicy;

/**
 * Superclass for Json Request to ensure retry policy on each JsonRequest
 * @param <T> type response from request
 */
public abstract class LumiJsonRequest<T> extends JsonRequest<T> {

  /**
   * Gives every JSON request the shared LumiRetryPolicy; subclasses that need different retries
   * must call setRetryPolicy after this constructor.
   */
  public LumiJsonRequest(int method, String url, String requestBody,
                         Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
    super(method, url, requestBody, listener, errorListener);
    LumiRetryPolicy lumiRetryPolicy = new LumiRetryPolicy();
    setRetryPolicy(lumiRetryPolicy);
  }
}
