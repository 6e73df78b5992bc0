package done.lumi.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import done.lumi.api.LumiRetryPolicy;

/**
 * Superclass for Request to ensure retry policy on each Request
 * @param <T> type response from request
 */
public abstract class LumiRequest<T> extends Request<T> {

  /**
   * Same as LumiJsonRequest for non-JSON requests; the body comes from getParams instead.
   */
  public LumiRequest(int method, String url,
                         Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    LumiRetryPolicy lumiRetryPolicy = new LumiRetryPolicy();
    setRetryPolicy(lumiRetryPolicy);
  }
}
