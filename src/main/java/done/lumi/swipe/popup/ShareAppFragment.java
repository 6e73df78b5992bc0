/*
 * Shows a share-the-app popup in the swipe stack. Share opens an invite chooser and leaves the
 * popup in place. Later closes the page and saves a dismissed flag, and shouldShow then keeps
 * returning false. shouldShow also needs at least 20 app launches and the caller's enabled flag.
 */
package done.lumi.swipe.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.preferences.LumiPreferences;
import done.lumi.sharing.Inviting;
import done.lumi.swipe.ActionAdapter;
import done.lumi.swipe.StackView;

public class ShareAppFragment extends SwipeInterstital {

    public static ShareAppFragment newInstance() {
        return new ShareAppFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_share_app, container, false);

        view.findViewById(R.id.shareButton).setOnClickListener(this::onShareClicked);
        view.findViewById(R.id.laterButton).setOnClickListener(this::onLaterClicked);

        return view;
    }

    @Override
    public void setActionAdapter(ActionAdapter actionAdapter) {
        super.setActionAdapter(actionAdapter);
        // Logged when attached to the adapter rather than when the view is built.
        Analytics.eventTracker(
                LumiApplication.getInstance().getTracker(),
                Analytics.Category.Onboarding,
                Analytics.Action.ShareAppPopup
        ).send();
    }

    void onLaterClicked(View v) {
        getAdapter().dismissPage(true);
        // Once set, this flag makes shouldShow return false for good.
        LumiPreferences.forContext(getContext()).setDismissedShareApp(true);
    }

    void onShareClicked(View v) {
        // Sharing neither dismisses the page nor sets the dismissed flag, so the user must still
        // tap later.
        Inviting.sendInviteChooser(
                getActivity(),
                Analytics.Category.Social
        );
        Analytics.eventTracker(
                LumiApplication.getInstance().getTracker(),
                Analytics.Category.Onboarding,
                Analytics.Action.ShareAppPopupShareClicked
        ).send();
    }

    @Override
    public StackView.SwipeType getSwipeType() {
        return StackView.SwipeType.BLOCKED;
    }

    public static boolean shouldShow(Context c, boolean isEnabled) {
        LumiPreferences preferences = LumiPreferences.forContext(c);
        long count = preferences.getApplicationLaunchCount();
        boolean dismissed = preferences.hasDismissedShareApp();
        // For example, 19 launches gives false; 25 launches, enabled and not dismissed gives true.
        return count >= 20 && isEnabled && !dismissed;
    }

}
