/*
 * Dashboard version of the Twitter login view. It uses its own layout, shows a button with no text
 * or logo, and marks the logged-in state by disabling the button instead of swapping views.
 */
package done.lumi.twitter;

import android.content.Context;
import android.util.AttributeSet;

import done.lumi.R;

public class TwitterLoginViewForDashboard extends TwitterLoginView {

	public TwitterLoginViewForDashboard(Context context) {
		super(context);
		init();
	}

	public TwitterLoginViewForDashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TwitterLoginViewForDashboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs after the parent constructor has inflated the layout, so loginButton is already set.
	 */
	private void init() {
		loginButton.setText("");
        setLogoVisible(false);
	}

    @Override
    protected int getTwitterButtonLayout() {
        return R.layout.twitter_button_dashboard;
    }

    @Override
    public void setLoggedIn(boolean logged) {
        loginButton.setEnabled(!logged);
    }
}
