/*
 * Twitter login view for popups. It differs from the base only in the layout it inflates, which
 * the base constructor reads through getTwitterButtonLayout.
 */
package done.lumi.twitter;

import android.content.Context;
import android.util.AttributeSet;

import done.lumi.R;

public class TwitterLoginViewForPopup extends TwitterLoginView {

	public TwitterLoginViewForPopup(Context context) {
		super(context);
	}

	public TwitterLoginViewForPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwitterLoginViewForPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected int getTwitterButtonLayout() {
        return R.layout.twitter_button_for_popup;
    }
}
