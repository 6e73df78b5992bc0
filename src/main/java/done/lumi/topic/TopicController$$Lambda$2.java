package done.lumi.topic;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error callback for a typed load; reports the failure under the type it was requested
 * with.
 */
final class TopicController$$Lambda$2 implements Response.ErrorListener {
    private TopicController controller;
    private String type;

    TopicController$$Lambda$2(TopicController topicController, String str) {
        this.controller = topicController;
        this.type = str;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        this.controller.notifyTopicsError(this.type, volleyError);
    }
}
