package done.lumi.topic;

import com.android.volley.Response;

import done.lumi.api.data.Topic;

/**
 * Volley success callback for removing a topic.
 */
final class TopicController$$Lambda$11 implements Response.Listener {
    private TopicController controller;
    private Topic topic;

    TopicController$$Lambda$11(TopicController topicController, Topic topic) {
        this.controller = topicController;
        this.topic = topic;
    }

    @Override
    public void onResponse(Object object) {
        // The cast fails with ClassCastException if the response is not a Boolean.
        this.controller.notifyTopicRemoved(this.topic, (Boolean) object);
    }
}
