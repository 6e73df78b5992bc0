/*
 * A base class for objects that broadcast to registered listeners. Subclasses call notifyListeners
 * with a ListenerRunnable, which is applied to each listener in the order it registered.
 */
package done.lumi.utils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ControllerUtils {

    public abstract static class Controller<Listener> {
        private List<Listener> mListeners = new ArrayList();

        public void addListener(Listener listener) {
            // Duplicates are not rejected, so a listener added twice is notified twice. remove
            // drops only its first occurrence.
            this.mListeners.add(listener);
        }

        public void removeListener(Listener listener) {
            this.mListeners.remove(listener);
        }

        public void unregisterAll() {
            this.mListeners.clear();
        }

        protected void notifyListeners(ControllerUtils.ListenerRunnable<Listener> runnable) {
            // Iterate over a copy so a listener may unregister itself while being notified.
            Iterator iterator = new ArrayList(this.mListeners).iterator();
            while (iterator.hasNext()) {
                runnable.notifyListener((Listener) iterator.next());
            }
        }
    }

    public interface ListenerRunnable<Listener> {
        void notifyListener(Listener listener);
    }
}
