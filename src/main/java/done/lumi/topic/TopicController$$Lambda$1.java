package done.lumi.topic;

import com.android.volley.Response;

import java.util.List;

/**
 * Volley success callback for a typed load; keeps the type so the result is reported under it.
 */
final class TopicController$$Lambda$1 implements Response.Listener {
    private TopicController controller;
    private String type;

    TopicController$$Lambda$1(TopicController topicController, String str) {
        this.controller = topicController;
        this.type = str;
    }

    @Override
    public void onResponse(Object object) {
        // Unchecked cast: the response must be a list of topics.
        this.controller.notifyTopicsLoaded(this.type, (List) object);
    }
}
