/*
 * Shows a share-your-profile popup in the swipe stack. Share sends the signed-in user's username
 * and profile text to the share helper. A checkbox turns future showings off in popup preferences,
 * which shouldShow reads. Dismiss only closes the page, and swiping is blocked.
 */
package done.lumi.swipe.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.auth.LumiAccount;
import done.lumi.auth.LumiAuth;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.PopupPreferences;
import done.lumi.sharing.Sharing;
import done.lumi.swipe.ActionAdapter;
import done.lumi.swipe.StackView;
import done.lumi.swipe.SwipeableFragment;

public class ShareProfileFragment extends SwipeableFragment {

    public static ShareProfileFragment newInstance() {
        return new ShareProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_share_profile, container, false);

        view.findViewById(R.id.dismissButton).setOnClickListener(this::onDismissClicked);
        view.findViewById(R.id.shareButton).setOnClickListener(this::onShareProfileClicked);
        CheckBox prevent = (CheckBox)view.findViewById(R.id.preventPopupCheckBox);
        // Takes effect on every toggle, not on dismiss, so unchecking before leaving turns the
        // popup back on.
        prevent.setOnCheckedChangeListener(this::onPrivacyToggled);

        return view;
    }

    @Override
    public StackView.SwipeType getSwipeType() {
        return StackView.SwipeType.BLOCKED;
    }

    void onDismissClicked(View v) {
        getAdapter().dismissPage(true);
    }

    void onShareProfileClicked(View v) {
        shareProfile();
    }

    void onPrivacyToggled(CompoundButton btn, boolean checked) {
        PopupPreferences preferences = PopupPreferences.forContext(getContext());
        // The setting is inverted: checking the box stores false, which makes shouldShow return
        // false.
        preferences.setShareProfileLastDisplayEnabled(!checked);
    }

    @Override
    public void setActionAdapter(ActionAdapter actionAdapter) {
        super.setActionAdapter(actionAdapter);
        // Logged when attached to the adapter, before any button is tapped.
        Analytics.eventTracker(
                LumiApplication.getInstance().getTracker(),
                Analytics.Category.Onboarding,
                Analytics.Action.ShareProfilePopup
        ).send();
    }

    private void shareProfile() {
        LumiAccount account = LumiAuth.getLumiAccount(getContext());
        // The popup requires a signed-in account; sharing without one throws instead of sharing an
        // empty username.
        if (account == null) {
            throw new IllegalStateException("Missing Lumi account on interstitial.");
        }
        String username = account.getUsername(getContext());
        Sharing.shareProfile(
                getActivity(),
                true,
                null,
                username,
                Sharing.getProfileShareText(getContext(), username)
        );
    }

    public static boolean shouldShow(Context c, boolean isEnabled) {
        PopupPreferences preferences = PopupPreferences.forContext(c);
        if (preferences.isShareProfileLastDisplayEnabled()) {
            long likes = LumiPreferences.forContext(c).getLikesCount();
            // Shows on every multiple of 40 likes, e.g. 80 likes gives true and 81 gives false; a
            // count of 0 also passes because 0 % 40 is 0.
            return isEnabled && likes % 40 == 0;
        }
        return false;
    }

}
