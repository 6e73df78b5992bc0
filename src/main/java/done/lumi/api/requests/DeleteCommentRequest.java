/*
 * Sends an authorised POST that deletes one comment from a page: it posts an action of delete and
 * the comment id to the page's comments URL, and GenericAuthorisedPostRequest then delivers true
 * and clears the cache for that URL.
 */
package done.lumi.api.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import done.lumi.api.LumiApi;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCommentRequest extends GenericAuthorisedPostRequest {

    public DeleteCommentRequest(final Context context, final String pageId, final int commentId,
                                final Response.Listener<Boolean> listener,
                                final Response.ErrorListener errorListener) {
        super(context,
                LumiApi.buildUrl("/1/page/" + pageId + "/comments"),
                createDeleteBody(commentId), listener, errorListener);
    }

    /**
     * Builds the body {"action":"delete","id":commentId}; a JSONException is only logged, and the
     * object built so far is still returned and sent.
     */
    private static JSONObject createDeleteBody(final int commentId) {
        final JSONObject body = new JSONObject();
        try {
            body.put("action", "delete");
            body.put("id", commentId);
        } catch (final JSONException e) {
            Log.e("DeleteCommentRequest", "Error whilst creating the JSON object.", e);
        }
        return body;
    }

}
