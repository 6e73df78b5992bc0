/*
 * Wraps a Twitter login button and a logged-in view in a frame and shows one or the other. Each
 * constructor inflates the layout named by getTwitterButtonLayout. Outside the layout editor it
 * also wires the button to DefaultTwitterLoginListener, which switches the view through
 * setLoggedIn after a login attempt. The host must forward onActivityResult here so that the SDK
 * login can report back.
 */
package done.lumi.twitter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.preferences.LumiPreferences;

public class TwitterLoginView extends FrameLayout {

    protected TwitterLoginButton loginButton;
    protected View               loggedInView;

	public TwitterLoginView(Context context) {
		super(context);
        addView(initView());
	}

	public TwitterLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
        addView(initView());
	}

	public TwitterLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        addView(initView());
	}

    /**
     * Called from the constructor, so an override must not rely on the subclass's own fields,
     * which are not yet set.
     */
    protected int getTwitterButtonLayout() {
        return R.layout.twitter_button;
    }

    private View initView() {
        View      view        = inflate(getContext(), getTwitterButtonLayout(), null);
        loginButton = (TwitterLoginButton) view.findViewById(R.id.button);
        loggedInView = view.findViewById(R.id.logged_in);

        // In the layout editor's preview the API setup and the listener are skipped.
        if(!isInEditMode()) {
        	LumiApi       api         = LumiApplication.getInstance().createApiWithOwner(getContext(), this);
        	setTwitterLoginListener(new DefaultTwitterLoginListener(getContext(), api, this));
        }

        return view;
    }

    public void setText(CharSequence text) {
        loginButton.setText(text);
    }

    public void setLogoVisible(boolean visible) {
        if(visible) {
            Drawable drawable = getResources().getDrawable(R.drawable.twitter_logo);
            loginButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            loginButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Forwards clicks to the inner button, so a caller can start the login from this frame.
     */
    @Override
    public boolean callOnClick() {
        return loginButton.callOnClick();
    }


    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This only switches to logged in, and only when saved auth exists; it never resets the
        // view to logged out.
        if(!isInEditMode() && LumiPreferences.forContext(getContext()).getTwitterAuth() != null) {
        	setLoggedIn(true);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         loginButton.onActivityResult(requestCode, resultCode, data);
    }

    public void setTwitterLoginListener(TwitterLoginListener listener) {
        Callback<TwitterSession> callback = new DefaultTwitterSdkLoginCallback(listener);
        loginButton.setCallback(callback);
    }

    /**
     * Subclasses may replace this. The default shows exactly one of the two views.
     */
    public void setLoggedIn(boolean logged) {
        if(logged) {
            loginButton .setVisibility(GONE);
            loggedInView.setVisibility(VISIBLE);
        } else {
            loginButton .setVisibility(VISIBLE);
            loggedInView.setVisibility(GONE);
        }
    }

}
