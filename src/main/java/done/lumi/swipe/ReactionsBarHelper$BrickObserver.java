package done.lumi.swipe;

import java.util.Observable;
import java.util.Observer;

/**
 * Refreshes the bar whenever the observed brick reports a change.
 */
class ReactionsBarHelper$BrickObserver implements Observer {
	final ReactionsBarHelper owner;
	private ReactionsBarHelper helper;

	public ReactionsBarHelper$BrickObserver(ReactionsBarHelper owner, ReactionsBarHelper helper) {
		this.owner = owner;
		this.helper = helper;
	}

	@Override
	public void update(Observable o, Object arg) {
		// Reads the brick from the owner so a replaced brick field is used.
		this.helper.refresh(this.owner.brick);
	}
}
