/*
 * Receives an action as a Runnable and decides how to run it.
 */
package done.lumi.swipe;

public interface ActionAdapter {
    void runAction(Runnable action);
}
