/*
 * A variant of the custom Twitter button for popups. It replaces the parent's styling with its own
 * background and wider padding, and leaves the text and icon as the SDK set them.
 */
package done.lumi.twitter;

import android.content.Context;
import android.util.AttributeSet;

import done.lumi.R;
import done.lumi.layout.LayoutUtils;

public class TwitterLoginPopupButton extends TwitterLoginCustomButton {

	public TwitterLoginPopupButton(Context context) {
		super(context);
	}

	public TwitterLoginPopupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwitterLoginPopupButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void applyStyle() {
		// The parent's applyStyle is not called, so no logo or label is set here. Padding is 30dp
		// on each side, 6dp at the top and 5dp at the bottom.
		int paddingLeftRight  = (int) LayoutUtils.dipToPx(getContext(), 30);
		int paddingTop        = (int) LayoutUtils.dipToPx(getContext(), 6);
		int paddingBottom     = (int) LayoutUtils.dipToPx(getContext(), 5);

		setTextSize(14);
		setTextColor(getResources().getColor(R.color.white));
		setAllCaps(true);
		setBackgroundResource(R.drawable.twitter_button_bg);
		setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
	}
}
