package done.lumi.topic;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error callback for a refresh, delivered through onError rather than onTopicsFailed.
 */
final class TopicController$$Lambda$8 implements Response.ErrorListener {
    private TopicController controller;

    TopicController$$Lambda$8(TopicController topicController) {
        this.controller = topicController;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        this.controller.notifyErrorRefresh(volleyError);
    }
}
