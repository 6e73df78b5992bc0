package done.lumi.topic;

import com.android.volley.Response;

import java.util.List;

/**
 * Volley success callback for the fallback list, reported under the empty type.
 */
final class TopicController$$Lambda$5 implements Response.Listener {
    private TopicController controller;

    TopicController$$Lambda$5(TopicController topicController) {
        this.controller = topicController;
    }

    @Override
    public void onResponse(Object object) {
        this.controller.notifyTopicsFallback((List) object);
    }
}
