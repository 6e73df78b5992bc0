/*
 * Fetches, with a bodiless GET, a list of users from a caller-chosen endpoint and query
 * parameters, and parses each entry into a User plus optional liked pages and topics.
 * parseNetworkResponse decodes the reply, reads its "users" array through parseUsers and sets
 * cache expiry from getSoftTtl and getTtl. Both return one hour here; subclasses override them to
 * change how long results stay fresh.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.JsonParsing;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Topic;
import done.lumi.api.data.User;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersRequest extends AuthorisedJsonRequest<UsersRequest.UsersResult> {

    /**
     * Passed as the JSON body argument, so the request carries no body.
     */
    private static final String requestUrl = null;
    private static final long defaultCacheDuration = TimeUnit.HOURS.toMillis(1);

    public static class UsersResult extends CacheableResult {
        public final List<User> users;
        public final Map<User, List<Brick>> likedPages;
        public final Map<User, List<Topic>> topics;
        /**
         * A user whose entry lacks likedPages or topics has no key in that map rather than an
         * empty list.
         */
        UsersResult(List<User> users, Map<User, List<Brick>> likedPages, Map<User, List<Topic>> topics) {
            this.users = users;
            this.likedPages = likedPages;
            this.topics = topics;
        }
    }

    /**
     * params are encoded into the URL by LumiApi.buildUrlWithParams rather than sent in a body.
     */
    public UsersRequest(Context context, String endpoint, Map<String, String> params, Listener<UsersResult> completeListener, ErrorListener errorListener) {
        super(context, Method.GET,
              LumiApi.buildUrlWithParams(endpoint, params),
              requestUrl,
              completeListener, errorListener);
    }

    @Override
    protected Response<UsersResult> parseNetworkResponse(NetworkResponse response) {
        Response<UsersResult> result;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            UsersResult r = parseUsers(new JSONObject(json).getJSONArray("users"));

            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            // Both TTLs count from parse time; with equal defaults Volley has no window in which
            // it serves the cached copy while refreshing, which a subclass gets by returning a
            // shorter soft TTL.
            long expiryDate = System.currentTimeMillis();
            if (cacheEntry != null) {
                cacheEntry.softTtl = expiryDate + getSoftTtl();
                cacheEntry.ttl = expiryDate + getTtl();
            }

            result = Response.success(r, cacheEntry);
            r.setResponse(result);
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    protected long getSoftTtl() {
        return defaultCacheDuration;
    }

    protected long getTtl() {
        return defaultCacheDuration;
    }

    /**
     * Each entry needs "id" and "name"; a missing one throws and fails the whole response. Only
     * those two fields go into the User.
     */
    private UsersResult parseUsers(JSONArray usersArray) throws JSONException {
        List<User> users = new ArrayList<>(usersArray.length());
        Map<User, List<Brick>> likedPages = new HashMap<>();
        Map<User, List<Topic>> topics = new HashMap<>();

        for (int i = 0; i < usersArray.length(); i++) {
            JSONObject userObject = usersArray.getJSONObject(i);

            User u = new User(userObject.getInt("id"), userObject.getString("name"));

            users.add(u);

            if (userObject.has("likedPages")) {
                List<Brick> bricks = new ArrayList<>();
                JSONArray pages = userObject.getJSONArray("likedPages");
                for (int j = 0; j < pages.length(); j++) {
                    bricks.add(Brick.fromJson(pages.getJSONObject(j), null));
                }
                likedPages.put(u, bricks);
            }
            if (userObject.has("topics")) {
                topics.put(u, JsonParsing.parseTopics(userObject.getJSONArray("topics")));
            }
        }

        return new UsersResult(users, likedPages, topics);
    }
}
