package done.lumi.topic;

import com.android.volley.Response;

import done.lumi.api.data.Topic;

/**
 * Volley success callback for saving a topic; the Boolean response is not passed on to listeners.
 */
final class TopicController$$Lambda$9 implements Response.Listener {
    private TopicController controller;
    private Topic topic;

    TopicController$$Lambda$9(TopicController topicController, Topic topic) {
        this.controller = topicController;
        this.topic = topic;
    }

    @Override
    public void onResponse(Object object) {
        this.controller.notifyTopicSaved(this.topic, (Boolean) object);
    }
}
