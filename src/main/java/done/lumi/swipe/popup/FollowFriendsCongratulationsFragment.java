/*
 * Shows a blocked congratulations card after the follow-friends flow. Its done button asks the
 * adapter to dismiss the page. Attaching the adapter logs a CongratulationsPopup event labelled
 * "followed friends". It keeps no state and writes no preferences.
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
 * Congratulations popup shown after the user followed friends.
 */
public class FollowFriendsCongratulationsFragment extends SwipeableFragment {

    public static FollowFriendsCongratulationsFragment newInstance() {
        return new FollowFriendsCongratulationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_friends_congratulations, container, false);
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
     * Dismisses through the adapter directly; no display count is recorded for this card.
     */
    final void onDoneClicked(View v) {
        getAdapter().dismissPage(true);
    }

    @Override
    public void setActionAdapter(ActionAdapter adapter) {
        // The event fires when the adapter is attached, not when the view is inflated.
        super.setActionAdapter(adapter);
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Onboarding, Analytics.Action.CongratulationsPopup, "followed friends").send();
    }

    @Override
    public StackView.SwipeType getSwipeType() {
        return StackView.SwipeType.BLOCKED;
    }
}
