/*
 * Loads the signed-in user's interests with an authorised GET: followed topics, sites, and two
 * reading counters. parseNetworkResponse parses topics with JsonParsing.parseTopics and sites
 * through parseSite, which reuses SitesRequest's parser. Missing counters fall back to 0. It then
 * replaces the server's cache lifetimes with its own, so the reply is kept for a long time but
 * refreshed after a minute.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.JsonParsing;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Site;
import done.lumi.api.data.Topic;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestsRequest extends AuthorisedJsonRequest<InterestsRequest.InterestsResult> {

    /**
     * With ttl 8,640,000,000 ms and softTtl 60,000 ms, a reply parsed at time t is served from
     * cache alone until t + 60,000. After that, the cached copy is delivered first and refreshed
     * in the background, and only after t + 8,640,000,000 does a request wait for the network.
     */
    public static final long CACHE_TTL = TimeUnit.DAYS.toMillis(100); // Yes, we want to
    // ignore server HTTP caching headers
    public static final long CACHE_SOFT_TTL = TimeUnit.MINUTES.toMillis(1);
    private static final String NO_BODY = null;

    public InterestsRequest(final Context context,
                            final Response.Listener<InterestsResult> listener,
                            final Response.ErrorListener errorListener) {
        super(context, Method.GET, LumiApi.buildUrlWithParams("/1/user/me/interests", null), NO_BODY,
                listener, errorListener);
    }

    @Override
    protected Response<InterestsResult> parseNetworkResponse(final NetworkResponse response) {
        try {
            final String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            final JSONObject jsonRoot = new JSONObject(jsonString);
            // Both topics and sites must be present as arrays, otherwise the reply becomes a
            // ParseError.
            final JSONArray topicsJson = jsonRoot.getJSONArray("topics");
            final JSONArray sitesJson = jsonRoot.getJSONArray("sites");
            final List<Topic> topics = JsonParsing.parseTopics(topicsJson);
            final List<Site> sites = JsonParsing.parseList(sitesJson, InterestsRequest::parseSite);
            // optInt returns 0 when a counter is absent or not numeric, so these two fields never
            // fail the parse.
            final int readDuration = jsonRoot.optInt("readDuration", 0);
            final int readCountMonth = jsonRoot.optInt("readCountMonth", 0);
            final InterestsResult interests = new InterestsResult(topics,
                    sites, readDuration, readCountMonth);
            final Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            final long now = System.currentTimeMillis();
            if (cacheEntry != null) {
                cacheEntry.ttl = now + CACHE_TTL;
                cacheEntry.softTtl = now + CACHE_SOFT_TTL;
            }
            return Response.success(interests, cacheEntry);
        } catch (final UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (final JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Matches the (array, index) element-parser shape that JsonParsing.parseList calls; each
     * element must be an object, or getJSONObject throws.
     */
    static Site parseSite(final JSONArray siteArray, final int index) throws JSONException {
        return SitesRequest.parseSite(siteArray.getJSONObject(index));
    }

    public static class InterestsResult {

        public final List<Topic> topics;
        public final List<Site> sites;
        public final int readDuration;
        public final int readCountMonth;

        InterestsResult(final List<Topic> topics,
                        final List<Site> sites,
                        final int readDuration,
                        final int readCountMonth) {
            this.topics = topics;
            this.sites = sites;
            this.readDuration = readDuration;
            this.readCountMonth = readCountMonth;
        }

    }

}
