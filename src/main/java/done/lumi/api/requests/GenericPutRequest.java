/*
 * Authorised PUT of a JSON body that reports plain success: the reply is not cached and its
 * content is ignored. On any successful reply, the cached entries for this request's URL are
 * dropped and true is delivered.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import done.lumi.api.VolleyCacheUtils;
import done.lumi.auth.AuthorisedJsonRequest;

import org.json.JSONObject;

public class GenericPutRequest extends AuthorisedJsonRequest<Boolean> {

    public GenericPutRequest(final Context context,
                             final String url,
                             final JSONObject body,
                             final Response.Listener<Boolean> listener,
                             final Response.ErrorListener errorListener) {
        super(context, Method.PUT, url, body.toString(), listener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(final NetworkResponse response) {
        VolleyCacheUtils.invalidateAllTypes(this);
        // A null cache entry means nothing from this reply is written to Volley's cache.
        return Response.success(true, null);
    }

}
