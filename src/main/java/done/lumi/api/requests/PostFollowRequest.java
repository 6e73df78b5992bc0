/*
 * Sends an authorised POST with a caller-built JSON body to the user's follows endpoint. Once it
 * succeeds, it clears every cached reply that a follow change can make stale, then delivers true.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.LumiApi;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.auth.AuthorisedJsonRequest;

import org.json.JSONObject;

public class PostFollowRequest extends AuthorisedJsonRequest<Boolean> {

    /**
     * body is sent as given and must not be null, since toString is called on it.
     */
    public PostFollowRequest(final Context context, final JSONObject body,
                             final Response.Listener<Boolean> listener,
                             final Response.ErrorListener errorListener) {
        super(context, Method.POST, LumiApi.buildUrl("/1/user/me/follows"),
                body.toString(), listener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(final NetworkResponse response) {

        // reset follows
        VolleyCacheUtils.invalidateAllTypes(this);

        // reset follow recommendations
        VolleyCacheUtils.invalidateUrl(Method.GET, UserSuggestionsRequest
                .getFollowSuggestionsUrl());
        // Suggestions are cleared for both GET and POST because Volley keys cache entries by
        // method and URL, so an entry stored under either method is dropped.
        VolleyCacheUtils.invalidateUrl(Method.POST, UserSuggestionsRequest
                .getFollowSuggestionsUrl());

        // reset timeline
        VolleyCacheUtils.invalidateUrl(Method.GET, LumiApi.buildUrl("/1/timeline/social"));

        return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
    }

}
