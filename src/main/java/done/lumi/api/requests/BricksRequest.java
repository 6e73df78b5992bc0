/*
 * Fetches a list of bricks from a path with query parameters, parses each brick with its
 * reactions, and returns them with the next-page token. Caching is tuned per request from fields
 * that callers may change before the response is parsed. The soft TTL controls when a cached list
 * is refreshed, and the hard TTL controls when it is dropped. The cache key ignores the page-size
 * and want_more parameters, so requests differing only in those share one cached entry.
 */
package done.lumi.api.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.LumiApi;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.api.data.Brick;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BricksRequest extends AuthorisedJsonRequest<BricksRequest.BricksResult> {

    private static final String NO_BODY = null;
    public static final long DEFAULT_CACHE_MS = TimeUnit.DAYS.toMillis(100);

    /**
     * Milliseconds from parse time until the cached entry counts as stale and a refresh is due.
     * The default of 0 makes every later cache hit trigger a network refresh.
     */
    private long ttlOffset = 0;
    /**
     * Milliseconds until the cached entry is discarded outright; the default is 100 days.
     */
    private long maxAgeMillis = DEFAULT_CACHE_MS;
    private boolean includeSelf = false;

    public void setTtlOffset(long ttlOffset) {
        this.ttlOffset = ttlOffset;
    }

    public void setMaxAgeMillis(long maxAgeMillis) {
        this.maxAgeMillis = maxAgeMillis;
    }

    public BricksRequest(Context context, String path, boolean includeSelf, Map<String, String> params, Listener<BricksResult> listener,
                         ErrorListener errorListener, boolean changingData) {
        super(context, Method.GET, LumiApi.buildUrlWithParams(path, params), NO_BODY, changingData,
                listener, errorListener);
        this.includeSelf = includeSelf;
    }

    public BricksRequest(Context context, String path, boolean includeSelf, Map<String, String> params, Listener<BricksResult> listener,
                         ErrorListener errorListener) {
        this(context, path, includeSelf, params, listener, errorListener, false);
    }

    @Override
    public String getCacheKey() {
        // Only the key changes; the request URL still carries these parameters.
        String url = super.getCacheKey();
        url = VolleyCacheUtils.removeParam("items_per_page", url);
        url = VolleyCacheUtils.removeParam("want_more", url);
        return url;
    }

    @Override
    protected Response<BricksResult> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            JSONObject bricksList = new JSONObject(jsonString);
            JSONArray bricksArray = bricksList.getJSONArray("bricks");
            // isNull is true both for a missing key and for JSON null, so either case gives a null
            // next page or experiment name.
            String nextPage = bricksList.isNull("nextPage") ? null : bricksList.getString("nextPage");
            String experimentName = bricksList.isNull("experiment") ? null : bricksList.getString("experiment");
            Brick[] bricks = parseBricks(bricksArray, experimentName);

            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(networkResponse);

            long now = System.currentTimeMillis();
            if (entry != null) {
                // With a ttlOffset of 5 minutes and the default max age, a list parsed at time T
                // is served from cache without refresh until T+5min. After that it is served and
                // then refreshed until T+100 days, and refetched once that passes.
                entry.softTtl = now + ttlOffset;
                entry.ttl = now + maxAgeMillis;
            }

            BricksResult bricksResult = new BricksResult(bricks, nextPage);
            Response<BricksResult> volleyResponse = Response.success(bricksResult, entry);
            // The result keeps its own Response so that isFromCache can later report whether it
            // was delivered as an intermediate cached response.
            bricksResult.setResponse(volleyResponse);

            return volleyResponse;
        } catch (UnsupportedEncodingException|JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    private Brick[] parseBricks(JSONArray bricksArray, String experimentName) throws JSONException {
        List<Brick> bricks = new ArrayList<Brick>(bricksArray.length());
        for(int i = 0; i < bricksArray.length(); i++) {
            try {
                // A brick whose parse throws is logged and skipped, and a null from
                // fromJsonWithReactions is dropped. The returned array can therefore be shorter
                // than the JSON array.
                Brick brick = Brick.fromJsonWithReactions(bricksArray.getJSONObject(i), experimentName, includeSelf);
                if (brick != null) {
                    bricks.add(brick);
                }
            } catch (JSONException e) {
                // When element i is not a JSON object, this second getJSONObject throws out of
                // parseBricks, and the whole response becomes a ParseError.
                Log.d("BricksRequest", "Invalid JSON:" + bricksArray.getJSONObject(i).toString(), e);
            }
        }
        return bricks.toArray(new Brick[bricks.size()]);
    }

    public static class BricksResult extends CacheableResult {

        private final Brick[] bricks;
        private final String nextPage;

        public BricksResult(Brick[] bricks, String nextPage) {
            this.bricks = bricks;
            this.nextPage = nextPage;
        }

        public Brick[] getBricks() {
            return bricks;
        }

        public String getNextPage() {
            return nextPage;
        }
    }

}
