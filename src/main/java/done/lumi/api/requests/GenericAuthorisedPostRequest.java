/*
 * Base for authorised POSTs whose reply body is ignored: the JSON body is sent as a string and the
 * reply is never stored in Volley's cache. Any successful reply yields true after the cached
 * entries for the same URL are dropped.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.VolleyCacheUtils;
import done.lumi.auth.AuthorisedJsonRequest;

import org.json.JSONObject;

public class GenericAuthorisedPostRequest extends AuthorisedJsonRequest<Boolean> {
    public GenericAuthorisedPostRequest(final Context context,
                                        final String url,
                                        final JSONObject body,
                                        final Response.Listener<Boolean> listener,
                                        final Response.ErrorListener errorListener) {
        // body must not be null, as toString is called on it here.
        super(context, Method.POST, url, body.toString(), listener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        // Drops the cached entries of this request's URL so a later read of the same URL goes to
        // the network.
        VolleyCacheUtils.invalidateAllTypes(this);
        return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
    }
}
