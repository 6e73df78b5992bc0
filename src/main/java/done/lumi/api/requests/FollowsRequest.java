/*
 * Fetches a user's follow lists with an authorised GET and turns the JSON reply into two lists of
 * users: those followed and those following. parseNetworkResponse reads both arrays and parses
 * each with parseUsers. It sets the cache lifetime to one hour from parse time and wraps both
 * lists in a FollowsResult, which is then linked to the Response that carries it. Any charset or
 * JSON problem becomes a ParseError.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.data.User;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowsRequest extends AuthorisedJsonRequest<FollowsRequest.FollowsResult> {

    /**
     * Hard and soft expiry are both set to this, 3,600,000 ms, so a cached reply is served without
     * a network call for an hour and fetched again after that.
     */
    private static final long CACHE_TTL = TimeUnit.HOURS.toMillis(1); // 1 hr

    private static final String NO_BODY = null;

    public FollowsRequest(final Context context, final String url,
                          final Response.Listener<FollowsResult> listener,
                          final Response.ErrorListener errorListener) {
        super(context, Method.GET, url, NO_BODY, listener, errorListener);
    }

    @Override
    protected Response<FollowsResult> parseNetworkResponse(final NetworkResponse response) {
        try {
            final String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonRoot = new JSONObject(jsonString);
            // Both arrays are required; if either key is missing, getJSONArray throws and the
            // whole reply becomes a ParseError.
            final JSONArray followingJson = jsonRoot.getJSONArray("following");
            final JSONArray followersJson = jsonRoot.getJSONArray("followers");

            final List<User> following = parseUsers(followingJson);
            final List<User> followers = parseUsers(followersJson);
            final Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
            if (cache != null) {
                // The server's caching headers are overridden: an entry parsed at time t expires
                // at t + 3,600,000 ms, and with softTtl equal to ttl there is no window in which
                // stale data is shown while a refresh runs.
                cache.ttl = System.currentTimeMillis() + CACHE_TTL;
                cache.softTtl = cache.ttl;
            }
            final FollowsResult result = new FollowsResult(following, followers);
            final Response<FollowsResult> parsedResponse = Response.success(result, cache);
            // The result can only be linked to its Response once that Response exists, hence this
            // order.
            result.setResponse(parsedResponse);
            return parsedResponse;
        } catch (final UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (final JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Each element must be an object with an integer id and a string name, or a JSONException
     * aborts the whole parse; the order is kept, and an empty array gives an empty list.
     */
    private List<User> parseUsers(final JSONArray followUsers)
            throws JSONException {
        final List<User> users = new ArrayList<>(followUsers.length());
        for (int i = 0; i < followUsers.length(); i++) {
            final JSONObject userJson = followUsers.getJSONObject(i);
            final int userId = userJson.getInt("id");
            final String userName = userJson.getString("name");
            final User user = new User(userId, userName);
            users.add(user);
        }
        return users;
    }

    public static class FollowsResult extends CacheableResult {

        public final List<User> following;
        public final List<User> followers;

        FollowsResult(final List<User> following,
                      final List<User> followers) {
            this.following = following;
            this.followers = followers;
        }

    }

}
