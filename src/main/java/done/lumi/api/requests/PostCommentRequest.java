/*
 * Posts a new comment on a page as an authorised POST to the page's comments URL, with an action
 * of comment and the text; the shared base class delivers true and clears the cached entries for
 * that URL.
 */
package done.lumi.api.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import done.lumi.api.LumiApi;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentRequest extends GenericAuthorisedPostRequest {

    public PostCommentRequest(final Context context, final String pageId, final String comment,
                              final Response.Listener<Boolean> listener,
                              final Response.ErrorListener errorListener) {
        super(context,
                LumiApi.buildUrl("/1/page/" + pageId + "/comments"),
                createCommentBody(comment), listener, errorListener);
    }

    /**
     * A JSONException is only logged, so the request still goes out with whatever fields were
     * added before the failure.
     */
    private static JSONObject createCommentBody(final String comment) {
        final JSONObject body = new JSONObject();
        try {
            body.put("action", "comment");
            body.put("comment", comment);
        } catch (JSONException e) {
            Log.e("PostCommentRequest", "Error whilst creating the JSON object.", e);
        }
        return body;
    }


}
