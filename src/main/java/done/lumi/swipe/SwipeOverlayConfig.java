/*
 * Holds the two fixed overlay styles for swipes: the right swipe shows the like icon aligned left,
 * the left swipe shows the skip icon aligned right. backgroundColor stores a color resource ID,
 * not a resolved color value.
 */
package done.lumi.swipe;

import android.view.Gravity;

import done.lumi.R;

class SwipeOverlayConfig {
	public static SwipeOverlayConfig rightConfig;
	public static SwipeOverlayConfig leftConfig;
	final int iconResId;
	final int gravity;
	final int backgroundColor;

	private SwipeOverlayConfig(int iconResId, int gravity, int backgroundColor) {
		this.iconResId = iconResId;
		this.gravity = gravity;
		this.backgroundColor = backgroundColor;
	}

	static {
		rightConfig = new SwipeOverlayConfig(R.drawable.swipe_overlay_like, Gravity.LEFT, R.color.swipe_transition_like);
		leftConfig = new SwipeOverlayConfig(R.drawable.swipe_overlay_skip, Gravity.RIGHT, R.color.swipe_transition_skip);
	}
}
