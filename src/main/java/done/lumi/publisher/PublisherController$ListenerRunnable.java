package done.lumi.publisher;

/**
 * Delivers a single event to one listener, which lets notifyListeners send any event to all of
 * them.
 */
interface PublisherController$ListenerRunnable {
	void dispatch(PublisherController$Listener listener);
}
