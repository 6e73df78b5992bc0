/*
 * Fetches a page's comments with an authorised GET and turns each JSON comment into a Comment,
 * with its author's id and name and its parsed date. Cached responses expire after one second, so
 * a repeat request within that window can be answered from cache and later ones go back to the
 * network. Any malformed comment, including one without a parsable date, fails the whole list with
 * a ParseError.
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

import done.lumi.api.LumiApi;
import done.lumi.api.data.Comment;
import done.lumi.auth.AuthorisedJsonRequest;
import done.lumi.utils.BrickUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsRequest extends AuthorisedJsonRequest<List<Comment>> {

    private static final String NO_BODY = null;
    /**
     * Used for both the soft and the hard TTL, so a cached list is never served more than one
     * second after parsing, not even as a stale copy.
     */
    private static final long CACHE_TTL_MILLIS = TimeUnit.SECONDS.toMillis(1);

    public CommentsRequest(Context context, String pageId, Listener<List<Comment>> listener,
                         ErrorListener fallbackErrorListener) {
        super(context, Method.GET, LumiApi.buildUrl("/1/page/" + pageId + "/comments"),
                NO_BODY, listener, fallbackErrorListener);
    }

    @Override
    protected Response<List<Comment>> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            JSONObject commentsJson = new JSONObject(jsonString);
            JSONArray commentsArray = commentsJson.getJSONArray("comments");
            List<Comment> comments = parseComments(commentsArray);

            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(networkResponse);
            long now = System.currentTimeMillis();
            if (entry != null) {
                entry.ttl = now + CACHE_TTL_MILLIS;
                entry.softTtl = now + CACHE_TTL_MILLIS;
            }

            return Response.success(comments, entry);
        } catch (UnsupportedEncodingException|JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    private List<Comment> parseComments(JSONArray array) throws JSONException {
        List<Comment> comments = new ArrayList<Comment>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject commentJson = array.getJSONObject(i);
            JSONObject userJson = commentJson.getJSONObject("user");
            Date created = BrickUtils.parseDate(commentJson.getString("date"));
            // A null from BrickUtils.parseDate is treated like malformed JSON, so a single undated
            // comment rejects the entire response.
            if (created == null) {
                throw new JSONException("No date supplied for the comment.");
            }
            // getInt and getString throw when a key is missing; for example, a comment lacking
            // "id" or an author lacking "name" ends as a ParseError.
            Comment comment = new Comment(commentJson.getInt("id"), commentJson.getString("comment"),
                    userJson.getInt("id"), userJson.getString("name"), created);
            comments.add(comment);
        }
        return comments;
    }
}
