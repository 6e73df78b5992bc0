package done.lumi.topic;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error callback for the fallback load; listeners see it as a failure under the empty type.
 */
final class TopicController$$Lambda$6 implements Response.ErrorListener {
    private TopicController controller;

    TopicController$$Lambda$6(TopicController topicController) {
        this.controller = topicController;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        this.controller.notifyErrorFallback(volleyError);
    }
}
