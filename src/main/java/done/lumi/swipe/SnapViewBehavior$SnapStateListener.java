package done.lumi.swipe;

/**
 * Receives the snap state after a snap; animating tells whether it came from an animated snap.
 */
public interface SnapViewBehavior$SnapStateListener {
	void onSnapStateChanged(boolean expanded, boolean animating);
}
