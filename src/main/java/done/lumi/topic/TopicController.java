/*
 * Turns Volley request callbacks into calls on a list of topic listeners. Each nested
 * Response.Listener or ErrorListener holds the controller plus any context it needs, either a type
 * string or a Topic. When Volley invokes it, it calls one package-private notify method. That
 * method loops over the listeners and forwards the event to a single Listener callback. Topic
 * lists arrive through onTopicsFor or onTopics, and their errors through onTopicsFailed or
 * onError. Saves and removals arrive through onTopicChanged or onTopicChangeFailed, whose boolean
 * is true for a save and false for a removal.
 */
package done.lumi.topic;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import done.lumi.api.data.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifies listeners of calls' results.
 */
public class TopicController {
    /**
     * Callbacks a consumer implements to hear about loads and changes; the boolean in the two
     * change callbacks is true for a save and false for a removal.
     */
    public interface Listener {
        void onTopics(List<Topic> topics);
        void onError(VolleyError e);
        void onTopicsFor(String type, List<Topic> topics);
        void onTopicsFailed(String type, VolleyError e);

        void onTopicChanged(Topic topic, boolean saved);
        void onTopicChangeFailed(Topic topic, boolean saved, VolleyError e);
    }

    /**
     * Implements every callback as a no-op, so a subclass overrides only the events it cares
     * about.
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
     * Receivers of every notification, visited in list order by notifyListeners.
     */
    private ArrayList<Listener> listeners = new ArrayList<>();

    interface ListenerRunnable { void dispatch(Listener l); }

    /**
     * Runs the given dispatch once per listener, in list order, on the caller's thread; an empty
     * list means the event is dropped.
     */
    private void notifyListeners(ListenerRunnable r) { for (Listener l : listeners) { r.dispatch(l); }
    }

    final void notifyTopicsLoaded(final String defaultType, final List<Topic> topics) {
        notifyListeners(l -> l.onTopicsFor(defaultType, topics));
    }

    final void notifyTopicsError(final String defaultType, final VolleyError e) {
        notifyListeners(l -> l.onTopicsFailed(defaultType, e));
    }

    /**
     * Untyped list results go out through onTopicsFor with "" as the type, the same callback typed
     * loads use.
     */
    final void notifyTopicList(final List<Topic> topics) {
        notifyListeners(l -> l.onTopicsFor("", topics));
    }

    final void notifyError(final VolleyError e) {
        notifyListeners(l -> l.onTopicsFailed("", e));
    }

    /**
     * Dispatches exactly like notifyTopicList, so listeners cannot tell a fallback result from an
     * untyped list result.
     */
    final void notifyTopicsFallback(final List<Topic> hosted) {
        notifyListeners(l -> l.onTopicsFor("", hosted));
    }

    final void notifyErrorFallback(final VolleyError e) {
        notifyListeners(l -> l.onTopicsFailed("", e));
    }

    /**
     * Refresh results use onTopics and onError rather than the typed callbacks, so only those two
     * listener methods see them.
     */
    final void notifyTopicListRefresh(final List<Topic> topics) {
        notifyListeners(l -> l.onTopics(topics));
    }

    final void notifyErrorRefresh(final VolleyError e) {
        notifyListeners(l -> l.onError(e));
    }

    /**
     * Listeners always receive saved=true; the success flag from the response is not passed on.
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
     * Listeners always receive saved=false, marking a removal; the success flag is not passed on.
     */
    void notifyTopicRemoved(final Topic topic, Boolean success)
    {
        notifyListeners(l -> l.onTopicChanged(topic, false));
    }

    void notifyTopicRemoveError(final Topic topic, final VolleyError e)
    {
        notifyListeners(l -> l.onTopicChangeFailed(topic, false, e));
    }

    /**
     * Bound to one type at construction, so a typed load's result reaches listeners tagged with
     * that type.
     */
    static final class TypedTopicsListener implements Response.Listener {
        private TopicController controller;
        private String type;

        TypedTopicsListener(TopicController topicController, String type) {
            this.controller = topicController;
            this.type = type;
        }

        @Override
        public void onResponse(Object object) {
            // Raw cast to List: a non-List response throws ClassCastException before any listener
            // runs, and element types are not checked here.
            this.controller.notifyTopicsLoaded(this.type, (List) object);
        }
    }

    /**
     * Error side of TypedTopicsListener; carries the same type so a failure can be matched to its
     * request.
     */
    static final class TypedTopicsErrorListener implements Response.ErrorListener {
        private TopicController controller;
        private String type;

        TypedTopicsErrorListener(TopicController topicController, String type) {
            this.controller = topicController;
            this.type = type;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            this.controller.notifyTopicsError(this.type, volleyError);
        }
    }

    /**
     * Pairs with TopicListErrorListener for untyped list requests.
     */
    static final class TopicListListener implements Response.Listener {
        private TopicController controller;

        TopicListListener(TopicController topicController) {
            this.controller = topicController;
        }

        @Override
        public void onResponse(Object object) {
            this.controller.notifyTopicList((List) object);
        }
    }

    static final class TopicListErrorListener implements Response.ErrorListener {
        private TopicController controller;

        TopicListErrorListener(TopicController topicController) {
            this.controller = topicController;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            this.controller.notifyError(volleyError);
        }
    }

    /**
     * Pairs with FallbackTopicsErrorListener; results end up in the same untyped onTopicsFor call
     * as TopicListListener.
     */
    static final class FallbackTopicsListener implements Response.Listener {
        private TopicController controller;

        FallbackTopicsListener(TopicController topicController) {
            this.controller = topicController;
        }

        @Override
        public void onResponse(Object object) {
            this.controller.notifyTopicsFallback((List) object);
        }
    }

    static final class FallbackTopicsErrorListener implements Response.ErrorListener {
        private TopicController controller;

        FallbackTopicsErrorListener(TopicController topicController) {
            this.controller = topicController;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            this.controller.notifyErrorFallback(volleyError);
        }
    }

    /**
     * Pairs with RefreshErrorListener; routes to onTopics rather than onTopicsFor.
     */
    static final class RefreshListener implements Response.Listener {
        private TopicController controller;

        RefreshListener(TopicController topicController) {
            this.controller = topicController;
        }

        @Override
        public void onResponse(Object object) {
            this.controller.notifyTopicListRefresh((List) object);
        }
    }

    static final class RefreshErrorListener implements Response.ErrorListener {
        private TopicController controller;

        RefreshErrorListener(TopicController topicController) {
            this.controller = topicController;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            this.controller.notifyErrorRefresh(volleyError);
        }
    }

    /**
     * Keeps the Topic being saved, because the response object is only a Boolean and listeners
     * need the Topic itself.
     */
    static final class TopicSavedListener implements Response.Listener {
        private TopicController controller;
        private Topic topic;

        TopicSavedListener(TopicController topicController, Topic topic) {
            this.controller = topicController;
            this.topic = topic;
        }

        @Override
        public void onResponse(Object object) {
            // Casts to Boolean, so any other non-null response type throws ClassCastException
            // here.
            this.controller.notifyTopicSaved(this.topic, (Boolean) object);
        }
    }

    /**
     * Failure side of a save; forwards the kept Topic with the error so listeners know which save
     * failed.
     */
    static final class TopicSaveErrorListener implements Response.ErrorListener {
        private TopicController controller;
        private Topic topic;

        TopicSaveErrorListener(TopicController topicController, Topic topic) {
            this.controller = topicController;
            this.topic = topic;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            this.controller.notifyTopicSaveError(this.topic, volleyError);
        }
    }

    /**
     * Keeps the Topic being removed for the same reason as TopicSavedListener.
     */
    static final class TopicRemovedListener implements Response.Listener {
        private TopicController controller;
        private Topic topic;

        TopicRemovedListener(TopicController topicController, Topic topic) {
            this.controller = topicController;
            this.topic = topic;
        }

        @Override
        public void onResponse(Object object) {
            this.controller.notifyTopicRemoved(this.topic, (Boolean) object);
        }
    }

    /**
     * Failure side of a removal; listeners get onTopicChangeFailed with saved=false.
     */
    static final class TopicRemoveErrorListener implements Response.ErrorListener {
        private TopicController controller;
        private Topic topic;

        TopicRemoveErrorListener(TopicController topicController, Topic topic) {
            this.controller = topicController;
            this.topic = topic;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            this.controller.notifyTopicRemoveError(this.topic, volleyError);
        }
    }
}
