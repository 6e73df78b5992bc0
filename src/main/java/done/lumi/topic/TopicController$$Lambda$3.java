package done.lumi.topic;

import com.android.volley.Response;

import java.util.List;

/**
 * Volley success callback for the default topic list, reported under the empty type.
 */
final class TopicController$$Lambda$3 implements Response.Listener {
    private TopicController controller;

    TopicController$$Lambda$3(TopicController topicController) {
        this.controller = topicController;
    }

    @Override
    public void onResponse(Object object) {
        this.controller.notifyTopicList((List) object);
    }
}
