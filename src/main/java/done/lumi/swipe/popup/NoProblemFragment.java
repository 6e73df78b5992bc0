/*
 * Shows a congratulations card labelled "no problem" in the swipe stack. It logs the view and
 * closes when OK is tapped, and swiping is blocked so the button is the only way out.
 */
package done.lumi.swipe.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.swipe.StackView;
import done.lumi.swipe.SwipeableFragment;

public class NoProblemFragment extends SwipeableFragment {

    public static NoProblemFragment newInstance() {
        return new NoProblemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_congratulations_no_problem, container, false);

        view.findViewById(R.id.okButton).setOnClickListener(this::onOkClicked);

        // Logged in onCreateView, so a recreated view logs it again.
        Analytics.eventTracker(
                LumiApplication.getInstance().getTracker(),
                Analytics.Category.Onboarding,
                Analytics.Action.CongratulationsPopup,
                "no problem"
        ).send();

        return view;
    }

    void onOkClicked(View v) {
        getAdapter().dismissPage(true);
    }

    @Override
    public StackView.SwipeType getSwipeType() {
        return StackView.SwipeType.BLOCKED;
    }
}
