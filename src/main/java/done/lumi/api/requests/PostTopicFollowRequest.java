/*
 * Sends a POST that follows or unfollows a batch of topics for the current user, and reports true
 * when the server accepts it. The JSON body is built once in the constructor and caching is
 * switched off. A successful response calls VolleyCacheUtils.invalidateAllTypes before true is
 * delivered.
 */
package done.lumi.api.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.LumiApi;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.api.data.Topic;
import done.lumi.auth.AuthorisedJsonRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostTopicFollowRequest extends AuthorisedJsonRequest<Boolean> {
	private static final String TAG = "PostTopicFollowRequest";

	private static final String followAction = "follow";
	private static final String unfollowAction = "unfollow";

	public PostTopicFollowRequest(Context context,
	                              boolean follow,
	                              List<Topic> topics,
	                              Response.Listener<Boolean> listener,
	                              Response.ErrorListener errorListener) {
		super(context, Method.POST,
				LumiApi.buildUrlWithParams("/1/user/me/topics", null),
				buildBody(follow, topics).toString(),
				listener, errorListener);
		// Without this flag off, Volley would store the entry returned from parseNetworkResponse;
		// with it off, that entry is discarded.
		setShouldCache(false);
	}

	/**
	 * Topics are sent by key rather than by name. For follow=false and topics keyed x and y, the
	 * body is {"action":"unfollow","topics":["x","y"]}. An empty list sends an empty array.
	 */
	private static JSONObject buildBody(boolean follow, List<Topic> tops) {
		JSONObject bodyJson = new JSONObject();
		try {
			bodyJson.put("action", follow ? followAction : unfollowAction);
			JSONArray topics = new JSONArray();
			for (Topic t : tops) {
				topics.put(t.getKey());
			}
			bodyJson.put("topics", topics);
		} catch (JSONException e) {
			// The object is returned even after a failed put, so a partial body would still go
			// out.
			Log.e(TAG, "Error whilst creating the JSON object.", e);
		}
		return bodyJson;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		VolleyCacheUtils.invalidateAllTypes(this);
		return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
	}
}
