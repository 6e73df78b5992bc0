package done.lumi.api;

import com.android.volley.Cache;
import com.android.volley.Request;

import done.lumi.LumiApplication;

/**
 * Client-side invalidation of the app's Volley response cache. A cache key is the request
 * method, ":" and the URL, so one URL has an entry per method.
 */
public class VolleyCacheUtils {
    /**
     * Request.Method runs from DEPRECATED_GET_OR_POST (-1) to PATCH (7).
     */
    private static final int FIRST_METHOD = Request.Method.DEPRECATED_GET_OR_POST;
    private static final int LAST_METHOD = Request.Method.PATCH;

    public static void enableCaching(Request<?> request) {
        request.setShouldCache(true);
    }

    /**
     * Fully expires the entry of this method and URL, so the next request for it goes to the
     * network instead of being answered from the cache.
     */
    public static void invalidateUrl(int method, String url) {
        // The key must be built the way the queue's requests build their cache keys, or no entry
        // is expired. Full expiry leaves the entry in the cache, but stale.
        getCache().invalidate(method + ":" + url, true);
    }

    /**
     * Expires the entries of the request's URL under every method, so a write also drops the
     * cached reads of the same resource.
     */
    public static void invalidateAllTypes(Request<?> request) {
        // Nine keys, methods -1 to 7, one invalidate each.
        for (int method = FIRST_METHOD; method <= LAST_METHOD; method++) {
            invalidateUrl(method, request.getUrl());
        }
    }

    /**
     * Drops every "name=value" pair from the query of a URL or cache key; the "?" goes too when
     * no parameter is left.
     */
    public static String removeParam(String name, String url) {
        int queryStart = url.indexOf('?');
        if (queryStart < 0) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (String pair : url.substring(queryStart + 1).split("&")) {
            // The name is matched together with "=", so "page" doesn't drop "pages=3", and a bare
            // "page" with no value stays. removeParam("page", "/x?page=2&q=a") gives "/x?q=a", and
            // "/x?page=2" gives "/x".
            if (pair.startsWith(name + "=")) {
                continue;
            }
            query.append(query.length() == 0 ? "" : "&").append(pair);
        }
        String base = url.substring(0, queryStart);
        return query.length() == 0 ? base : base + "?" + query;
    }

    private static Cache getCache() {
        return LumiApplication.getInstance().getRequestQueue().getCache();
    }
}
