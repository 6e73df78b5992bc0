/*
 * Fetches the reactions for an item and decodes them, together with share, like and comment
 * totals, into ReactionsData. The server's expiry is replaced by a one-hour lifetime. Any decoding
 * failure reaches the error listener as a ParseError.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.data.Reaction;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactionsRequest extends AuthorisedJsonRequest<ReactionsRequest.ReactionsData> {
	/**
	 * One hour, or 3,600,000 ms.
	 */
	private static final long cacheTtlMillis = TimeUnit.HOURS.toMillis(1);

	private static final String nullBody = null;

	public ReactionsRequest(Context context,
	                        String url,
	                        Response.Listener<ReactionsData> listener,
	                        Response.ErrorListener errorListener) {
		super(context, Method.GET, url, nullBody, listener, errorListener);
	}

	@Override
	protected Response<ReactionsData> parseNetworkResponse(NetworkResponse response) {
		Response<ReactionsData> parsed;
		try {
			String jsonStr = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers)
			);

			JSONObject data = new JSONObject(jsonStr);
			// The reactions array is required. If it is missing, or any element is not an object,
			// the whole response fails instead of yielding a partial list.
			JSONArray reactionsJson = data.getJSONArray("reactions");
			// The list is presized to the array length, because every element is added.
			ArrayList<Reaction> reactions = new ArrayList<Reaction>(reactionsJson.length());
			for (int i = 0; i < reactionsJson.length(); i++) {
				JSONObject reactionJson = reactionsJson.getJSONObject(i);
				reactions.add(Reaction.fromJson(reactionJson));
			}

			Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
			// Hard and soft expiry are set equal, so Volley serves the entry unchanged for the
			// hour and refetches it afterwards, instead of serving stale data while refreshing. A
			// null entry, returned when the headers forbid caching, stays null.
			if (cache != null) {
				cache.ttl = System.currentTimeMillis() + cacheTtlMillis;
				cache.softTtl = cache.ttl;
			}

			// Unlike the reactions array, the three totals are optional and read as 0 when absent.
			int shareCount = data.optInt("shareCount", 0);
			int globalLikeCount = data.optInt("globalLikeCount", 0);
			int globalCommentCount = data.optInt("globalCommentCount", 0);

			ReactionsData rd = new ReactionsData(reactions, shareCount, globalLikeCount, globalCommentCount);
			parsed = Response.success(rd, cache);
		} catch (UnsupportedEncodingException e) {
			parsed = Response.error(new ParseError(e));
		} catch (JSONException e) {
			parsed = Response.error(new ParseError(e));
		}

		return parsed;
	}

	public static class ReactionsData {
		/**
		 * The list of reactions.
		 */
		public final ArrayList<Reaction> reactions;

		/**
		 * Total number of times this item has been shared.
		 */
		public final int shareCount;

		/**
		 * Total number of likes for this article, globally.
		 */
		public final int globalLikeCount;

		/**
		 * Total number of comments for this article, globally.
		 */
		public final int globalCommentCount;

		/**
		 * Stores the given list itself, so later changes to that list show through reactions.
		 */
		ReactionsData(ArrayList<Reaction> reacts, int shareCount, int globalLikeCount, int globalCommentCount) {
			this.reactions = reacts;
			this.shareCount = shareCount;
			this.globalLikeCount = globalLikeCount;
			this.globalCommentCount = globalCommentCount;
		}
	}
}
