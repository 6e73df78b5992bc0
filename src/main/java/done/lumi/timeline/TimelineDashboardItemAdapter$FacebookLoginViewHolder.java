package done.lumi.timeline;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import done.lumi.BaseFacebookListener;
import done.lumi.R;
import done.lumi.utils.PackageUtils;
import done.lumi.utils.TypefaceUtils;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.Arrays;

/**
 * Row that connects a Facebook account. The toggle and the icon both start the same login, and
 * refresh shows the connected state from the stored refresh token.
 */
class TimelineDashboardItemAdapter$FacebookLoginViewHolder extends RecyclingViewHolder {
    private final TextView titleView, subtitleView;
    final ImageView loginIcon;
    final ToggleButton toggle;
    private final CallbackManager callbackManager;

    @Override
    public void bind(Object item) {
        refresh((Void) item);
    }

    static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_facebook_login, parent, false);
    }

    public TimelineDashboardItemAdapter$FacebookLoginViewHolder(View view, TimelineDashboardItemAdapter adapter, final Activity activity,
                                                                InterestController controller) {
        super(view, activity);
        this.titleView = Views.findViewById(view, R.id.title);
        this.subtitleView = Views.findViewById(view, R.id.caption);
        this.loginIcon = Views.findViewById(view, R.id.icon);
        this.toggle = Views.findViewById(view, R.id.checkbox);
        // Each holder gets its own CallbackManager. Login results reach the registered listener
        // only after onActivityResult passes them here.
        this.callbackManager = CallbackManager.Factory.create();
        final LoginManager manager = LoginManager.getInstance();
        // The listener updates this holder's toggle and icon and notifies the adapter once the
        // token is sent.
        manager.registerCallback(callbackManager, new TimelineDashboardItemAdapter$FacebookLoginViewHolder$1(this, activity, controller.getApi(), adapter));
        // Toggle taps are forwarded to the icon so both controls run the same login path.
        this.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performIconClick(view);
            }
        });
        this.loginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClick(manager, activity, view);
            }
        });
    }

    final void performIconClick(View view) {
        loginIcon.callOnClick();
    }

    static void onLoginClick(LoginManager manager, Activity activity, View view) {
        manager.a(activity, Arrays.asList(BaseFacebookListener.PERMISSIONS));
    }

    /**
     * Runs on every bind. The row counts as connected when a refresh token is stored, and then the
     * toggle and icon are disabled so login cannot start again.
     */
    public void refresh(Void item) {
        boolean connected = PackageUtils.hasRefreshToken(getActivity());
        applyTypeface();
        toggle.setChecked(connected);
        toggle.setEnabled(!connected);
        loginIcon.setEnabled(!connected);
        if (connected) {
            titleView.setText(R.string.facebookLoginConnectedTitle);
            subtitleView.setText(R.string.facebookLoginConnectedSubtitle);
        } else {
            titleView.setText(R.string.facebookLoginIdleTitle);
            subtitleView.setText(R.string.facebookLoginIdleSubtitle);
        }
    }

    private void applyTypeface() {
        TypefaceUtils.applyTypeface(titleView, TypefaceUtils.sourceSansRegularFont);
        TypefaceUtils.applyTypeface(subtitleView, TypefaceUtils.sourceSansRegularFont);
    }

    /**
     * Hands the activity result to the Facebook SDK so the login outcome reaches the registered
     * listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }
}
