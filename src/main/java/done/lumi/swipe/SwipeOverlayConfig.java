package done.lumi.swipe;

/**
 * Overlay settings for the two swipe directions, shared as static instances.
 */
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
		// Gravity 3 and 5 are Gravity.LEFT and Gravity.RIGHT in Android.
		rightConfig = new SwipeOverlayConfig(2130837773, 3, 2131624112);
		leftConfig = new SwipeOverlayConfig(2130837774, 5, 2131624113);
	}
}
