package done.lumi.topic;

import com.android.volley.Response;

import java.util.List;

/**
 * Volley success callback for a refresh, delivered through onTopics.
 */
final class TopicController$$Lambda$7 implements Response.Listener {
    private TopicController controller;

    TopicController$$Lambda$7(TopicController topicController) {
        this.controller = topicController;
    }

    @Override
    public void onResponse(Object object) {
        this.controller.notifyTopicListRefresh((List) object);
    }
}
