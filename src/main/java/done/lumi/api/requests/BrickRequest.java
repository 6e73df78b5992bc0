/*
 * Loads a single page (a Brick) with an authorised GET, addressed either by page id in the path or
 * by short id as a query parameter. The constructor is private, so callers go through the two
 * factories, which differ only in how the URL is built. The response is parsed into one Brick and
 * delivered without a cache entry.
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
import done.lumi.api.data.Brick;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrickRequest extends AuthorisedJsonRequest<Brick> {

    private static final String NO_BODY = null;

    private BrickRequest(Context context, String url, Listener<Brick> listener,
                         ErrorListener errorListener) {
        super(context, Method.GET, url, NO_BODY, listener, errorListener);
    }

    public static BrickRequest forPageId(Context context, String id, Listener<Brick> listener,
                                         ErrorListener fallbackErrorListener) {
        // The id is concatenated into the path as given; for example, "abc" gives "/1/page/abc".
        String url = LumiApi.buildUrl("/1/page/" + id);
        return new BrickRequest(context, url, listener, fallbackErrorListener);
    }

    public static BrickRequest forShortId(Context context, String shortId,
                                          Listener<Brick> listener,
                                          ErrorListener fallbackErrorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("shortId", shortId);

        // The short id goes into the params for "/1/page", so a lookup by short id uses a
        // different URL than a lookup by page id for the same page.
        String url = LumiApi.buildUrlWithParams("/1/page", params);

        return new BrickRequest(context, url, listener, fallbackErrorListener);
    }

    @Override
    protected Response<Brick> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            JSONObject json = new JSONObject(jsonString);
            Brick brick = Brick.fromJson(json, null);
            // A null cache entry means Volley does not store this parsed page.
            return Response.success(brick, null);
        } catch (UnsupportedEncodingException|JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

}
