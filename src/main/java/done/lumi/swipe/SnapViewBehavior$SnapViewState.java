package done.lumi.swipe;

/**
 * Last settled snap position, used to pick the threshold when a drag stops.
 */
enum SnapViewBehavior$SnapViewState {
	OPEN,
	CLOSED
}
