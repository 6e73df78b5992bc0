package done.lumi.topic;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import done.lumi.api.data.Topic;

/**
 * Volley error callback for removing a topic; keeps the topic so listeners know which removal
 * failed.
 */
final class TopicController$$Lambda$12 implements Response.ErrorListener {
    private TopicController controller;
    private Topic topic;

    TopicController$$Lambda$12(TopicController topicController, Topic topic) {
        this.controller = topicController;
        this.topic = topic;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        this.controller.notifyTopicRemoveError(this.topic, volleyError);
    }
}
