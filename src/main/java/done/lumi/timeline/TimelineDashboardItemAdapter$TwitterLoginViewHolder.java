package done.lumi.timeline;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import done.lumi.R;
import done.lumi.twitter.TwitterLoginView;
import done.lumi.utils.PackageUtils;
import done.lumi.utils.TypefaceUtils;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.RecyclingViewHolder;

/**
 * Row that connects a Twitter account through the embedded TwitterLoginView.
 */
class TimelineDashboardItemAdapter$TwitterLoginViewHolder extends RecyclingViewHolder {
    private final TextView titleView, subtitleView;
    private final TwitterLoginView loginView;
    final ToggleButton toggle;

    @Override
    public void bind(Object item) {
        refresh((Void) item);
    }

    static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_twitter_login, parent, false);
    }

    public TimelineDashboardItemAdapter$TwitterLoginViewHolder(View view, TimelineDashboardItemAdapter adapter, Activity activity,
                                                               InterestController interestController) {
        super(view, activity);
        this.titleView = Views.findViewById(view, R.id.title);
        this.subtitleView = Views.findViewById(view, R.id.caption);
        this.loginView = Views.findViewById(view, R.id.icon);
        this.toggle = Views.findViewById(view, R.id.checkbox);
        // Toggle taps become clicks on the login view so both run the same login.
        this.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performIconClick(view);
            }
        });
        loginView.setTwitterLoginListener(new TimelineDashboardItemAdapter$TwitterLoginViewHolder$1(this, activity,
                interestController.getApi(), loginView, adapter));
    }

    final void performIconClick(View view) {
        loginView.callOnClick();
    }

    /**
     * The row counts as connected when an access token is stored; both controls are then disabled
     * so login cannot start again.
     */
    public void refresh(Void item) {
        boolean connected = PackageUtils.hasAccessToken(getActivity());
        applyTypeface();
        toggle.setChecked(connected);
        toggle.setEnabled(!connected);
        loginView.setEnabled(!connected);
        if (connected) {
            titleView.setText(R.string.twitterLoginConnectedTitle);
            subtitleView.setText(R.string.twitterLoginConnectedSubtitle);
        } else {
            titleView.setText(R.string.twitterLoginIdleTitle);
            subtitleView.setText(R.string.twitterLoginIdleSubtitle);
        }
    }

    private void applyTypeface() {
        TypefaceUtils.applyTypeface(titleView, TypefaceUtils.sourceSansRegularFont);
        TypefaceUtils.applyTypeface(subtitleView, TypefaceUtils.sourceSansRegularFont);
    }

    /**
     * Passes activity results to the login view, which receives them only through the adapter's
     * forwarding.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        loginView.onActivityResult(requestCode, resultCode, intent);
    }
}
