package done.lumi.topic;

import com.android.volley.VolleyError;

import done.lumi.api.data.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifies listeners of calls' results.
 */
public class TopicController {
    public interface Listener {
        void onTopics(List<Topic> topics);
        void onError(VolleyError e);
        void onTopicsFor(String type, List<Topic> topics);
        void onTopicsFailed(String type, VolleyError e);

        void onTopicChanged(Topic topic, boolean saved);
        void onTopicChangeFailed(Topic topic, boolean saved, VolleyError e);
    }

    /**
     * Empty implementations let a listener override only the callbacks it needs.
     */
    public static class SimpleListener implements Listener {
        @Override public void onTopics(List<Topic> topics) {}
        @Override public void onError(VolleyError e) {}
        @Override public void onTopicsFor(String type, List<Topic> topics) {}
        @Override public void onTopicsFailed(String type, VolleyError e) {}

        @Override public void onTopicChanged(Topic topic, boolean saved) {}
        @Override public void onTopicChangeFailed(Topic topic, boolean saved, VolleyError e) {}
    }

    /**
     * Holds every registered listener; each notification walks them in list order.
     */
    private ArrayList<Listener> listeners = new ArrayList<>();

    interface ListenerRunnable { void dispatch(Listener l); }

    /**
     * Calls each listener in turn on the calling thread, so a listener that throws stops delivery
     * to the ones after it.
     */
    private void notifyListeners(ListenerRunnable r) { for (Listener l : listeners) { r.dispatch(l); }
    }

    final void notifyTopicsLoaded(final String defaultType, final List<Topic> topics) {
        notifyListeners(l -> l.onTopicsFor(defaultType, topics));
    }

    final void notifyTopicsError(final String defaultType, final VolleyError e) {
        notifyListeners(l -> l.onTopicsFailed(defaultType, e));
    }

    final void notifyTopicList(final List<Topic> topics) {
        // An empty type marks the default topic list, so listeners can tell it from a typed load.
        notifyListeners(l -> l.onTopicsFor("", topics));
    }

    final void notifyError(final VolleyError e) {
        notifyListeners(l -> l.onTopicsFailed("", e));
    }

    /**
     * Reports through the same empty-type callback as the default list, so listeners cannot tell a
     * fallback result from a normal one.
     */
    final void notifyTopicsFallback(final List<Topic> hosted) {
        notifyListeners(l -> l.onTopicsFor("", hosted));
    }

    final void notifyErrorFallback(final VolleyError e) {
        notifyListeners(l -> l.onTopicsFailed("", e));
    }

    /**
     * A refresh goes to onTopics rather than onTopicsFor, so only listeners overriding onTopics
     * see refreshed lists.
     */
    final void notifyTopicListRefresh(final List<Topic> topics) {
        notifyListeners(l -> l.onTopics(topics));
    }

    final void notifyErrorRefresh(final VolleyError e) {
        notifyListeners(l -> l.onError(e));
    }

    /**
     * The success flag is ignored; listeners are told the topic was saved whatever the response
     * value is.
     */
    void notifyTopicSaved(final Topic topic, Boolean success)
    {
        notifyListeners(l -> l.onTopicChanged(topic, true));
    }

    final void notifyTopicSaveError(final Topic topic, final VolleyError e)
    {
        notifyListeners(l -> l.onTopicChangeFailed(topic, true, e));
    }

    /**
     * The success flag is ignored here too; the boolean passed on is false, meaning removal, not
     * failure.
     */
    void notifyTopicRemoved(final Topic topic, Boolean success)
    {
        notifyListeners(l -> l.onTopicChanged(topic, false));
    }

    void notifyTopicRemoveError(final Topic topic, final VolleyError e)
    {
        notifyListeners(l -> l.onTopicChangeFailed(topic, false, e));
    }
}
