/*
 * Restyles the Twitter SDK login button once it is inflated: a logo, a localized label, white
 * all-caps 14sp text and fixed padding. Subclasses replace this look by overriding applyStyle.
 */
package done.lumi.twitter;

import android.content.Context;
import android.util.AttributeSet;

import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import done.lumi.R;
import done.lumi.layout.LayoutUtils;

/**
 * A Twitter login button with its own logo, text, colors and padding.
 */
public class TwitterLoginCustomButton extends TwitterLoginButton {

    public TwitterLoginCustomButton(Context context) {
        super(context);
    }

    public TwitterLoginCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwitterLoginCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // onFinishInflate runs only after XML inflation, so a button built only in code keeps the
        // SDK's default look.
        super.onFinishInflate();
        applyStyle();
    }

    protected void applyStyle() {
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.twitter_logo), null, null, null);

        // The negative gap pulls the text 26dp toward the logo.
        setCompoundDrawablePadding((int) LayoutUtils.dipToPx(getContext(), -26));

        setText(getResources().getString(R.string.twitter_login));
        setTextSize(14);
        setTextColor(getResources().getColor(R.color.white));
        setAllCaps(true);

        // Each dp value is converted to pixels and truncated; for example, 8dp at a density of 1.5
        // gives 12px.
        int paddingLeft = (int) LayoutUtils.dipToPx(getContext(), 8);
        int paddingRight = (int) LayoutUtils.dipToPx(getContext(), 4);
        int paddingTop = (int) LayoutUtils.dipToPx(getContext(), 4);
        int paddingBottom = paddingTop;
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
