/*
 * A settings-screen entry whose row is the Twitter button layout instead of the standard
 * preference row.
 */
package done.lumi.twitter;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.R;

public class TwitterPreferenceView extends Preference {

	public TwitterPreferenceView(Context context) {
		super(context);
	}

	public TwitterPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwitterPreferenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The default row built by super is not used. The inflated layout is returned unattached
		// so that the preference list can place it.
		super.onCreateView(parent);
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.twitter_button_for_pref, parent, false);
	}

}
