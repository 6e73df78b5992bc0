/*
 * Links Twitter credentials to the current user's account by POSTing an "attachTwitter" action to
 * /1/user/me, and reports the server's "wasInvited" flag. On a successful parse it invalidates
 * cached data through VolleyCacheUtils before delivering the result. Neither the request nor its
 * response is cached.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.LumiApi;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachTwitterRequest extends AuthorisedJsonRequest<Boolean> {

    public AttachTwitterRequest(Context context, String authToken, String authTokenSecret,
                                Listener<Boolean> listener, ErrorListener errorListener) {
        super(context, Method.POST, LumiApi.buildUrlWithParams("/1/user/me", null),
                buildAttachBody(authToken, authTokenSecret).toString(),
                listener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));
            JSONObject jsonObject = new JSONObject(jsonString);
            // getBoolean throws when "wasInvited" is missing or not a boolean. The response then
            // becomes a ParseError before any cache invalidation runs.
            boolean wasInvited = jsonObject.getBoolean("wasInvited");

            VolleyCacheUtils.invalidateAllTypes(this);

            return Response.success(wasInvited, null);
        } catch (UnsupportedEncodingException|JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    private static JSONObject buildAttachBody(String authToken, String authTokenSecret) {
        // JSONObject.put throws only for a null name or a non-finite number, and neither can occur
        // with these constant keys; this is why the catch rethrows unchecked.
        try {
            JSONObject o = new JSONObject();
            o.put("action", "attachTwitter");
            o.put("authToken", authToken);
            o.put("authTokenSecret", authTokenSecret);
            // Always asks without Twitter write permission.
            o.put("hasTwitterWritePermission", false);
            return o;
        } catch(JSONException e) {
            // Shouldn't happen
            throw new RuntimeException(e);
        }
    }
}
