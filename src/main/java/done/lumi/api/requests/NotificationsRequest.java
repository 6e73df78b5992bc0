/*
 * Fetches the signed-in user's notifications with an authorised GET and converts each JSON entry
 * with LumiNotification.fromJson, keeping the server's order and skipping entries for which it
 * returns null. The cache lifetime is set to ten minutes hard and one minute soft. invalidateCache
 * drops the stored copy by rebuilding the same URL the constructor uses, so the two paths must
 * stay identical.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.LumiApi;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.api.data.LumiNotification;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsRequest extends AuthorisedJsonRequest<List<LumiNotification>> {

    /**
     * An entry parsed at time t is served from cache alone until t + 60,000 ms, served and then
     * refreshed until t + 600,000 ms, and fetched fresh after that.
     */
    private static final long CACHE_TTL = TimeUnit.MINUTES.toMillis(10);

    private static final long CACHE_SOFT_TTL = TimeUnit.MINUTES.toMillis(1);

    private static final String NO_BODY = null;

    public NotificationsRequest(final Context context,
                                final Response.Listener<List<LumiNotification>> listener,
                                final Response.ErrorListener errorListener) {
        super(context, Method.GET, LumiApi.buildUrl("/1/user/me/notifications"), NO_BODY,
                listener, errorListener);
    }

    @Override
    protected Response<List<LumiNotification>> parseNetworkResponse(final NetworkResponse response) {
        try {
            final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(
                    response.headers));
            final Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            final long now = System.currentTimeMillis();
            if (cacheEntry != null) {
                cacheEntry.ttl = now + CACHE_TTL;
                cacheEntry.softTtl = now + CACHE_SOFT_TTL;
            }
            final JSONObject jsonRoot = new JSONObject(jsonString);
            // A missing notifications array, or an element that is not an object, fails the whole
            // reply with a ParseError, and the cache entry computed above is discarded with it.
            final JSONArray jsonNotifications = jsonRoot.getJSONArray("notifications");
            final List<LumiNotification> notifications = new ArrayList<>(jsonNotifications.length());
            for (int i = 0; i < jsonNotifications.length(); i++) {
                final JSONObject jsonNotification = jsonNotifications.getJSONObject(i);
                final LumiNotification notification = LumiNotification.fromJson(jsonNotification);
                if (notification != null) {
                    notifications.add(notification);
                }
            }
            return Response.success(notifications, cacheEntry);
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Call this after anything that changes notifications, so the next GET of the list goes to the
     * network instead of the cache.
     */
    public static void invalidateCache() {
        VolleyCacheUtils.invalidateUrl(Method.GET, LumiApi
                .buildUrl("/1/user/me/notifications"));
    }

}
