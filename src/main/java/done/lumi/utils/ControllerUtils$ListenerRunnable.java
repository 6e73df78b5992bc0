package done.lumi.utils;

/**
 * Callback that Controller.notifyListeners applies to each registered listener in turn.
 */
public interface ControllerUtils$ListenerRunnable<Listener> {
    void notifyListener(Listener listener);
}
