/*
 * Shows a blocked congratulations card after the invite-friends flow. Its done button asks the
 * adapter to dismiss the page. Attaching the adapter logs a CongratulationsPopup event labelled
 * "invited friends". It keeps no state and records nothing in preferences.
 */
package done.lumi.swipe.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.swipe.ActionAdapter;
import done.lumi.swipe.StackView;
import done.lumi.swipe.SwipeableFragment;

/**
 * Congratulations popup after user has completed the invite friends flow.
 */
public class InviteFriendsCongratulationsFragment extends SwipeableFragment {

    public static InviteFriendsCongratulationsFragment newInstance() {
        return new InviteFriendsCongratulationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_friends_congratulations, container, false);
        View done = view.findViewById(R.id.btn_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked(v);
            }
        });
        return view;
    }

    /**
     * Dismisses through the adapter directly, without any display bookkeeping.
     */
    final void onDoneClicked(View v) {
        getAdapter().dismissPage(true);
    }

    @Override
    public void setActionAdapter(ActionAdapter adapter) {
        // The event is sent when the adapter is attached, so it marks when the card is placed, not
        // when it is drawn.
        super.setActionAdapter(adapter);
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Onboarding, Analytics.Action.CongratulationsPopup, "invited friends").send();
    }

    @Override
    public StackView.SwipeType getSwipeType() {
        return StackView.SwipeType.BLOCKED;
    }
}
