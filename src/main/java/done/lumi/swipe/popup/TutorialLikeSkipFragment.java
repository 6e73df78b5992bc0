/*
 * Shows a like or skip tutorial card in the swipe stack, chosen by a boolean argument. It logs
 * which one when attached, and unlike the other popups it accepts like and skip swipes.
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

public class TutorialLikeSkipFragment extends SwipeInterstital {

    public static TutorialLikeSkipFragment newInstance(boolean liked) {
        TutorialLikeSkipFragment fragment = new TutorialLikeSkipFragment();
        Bundle args = new Bundle();
        args.putBoolean("like", liked);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Defaults to true until onCreateView reads the argument; setActionAdapter's analytics label
     * uses this field, so it matches the argument only after the view exists.
     */
    boolean liked = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        liked = getArguments().getBoolean("like");
        // The argument picks the layout: true inflates the like tutorial, false the skip tutorial.
        return liked
            ? inflater.inflate(R.layout.popup_like_tutorial, container, false)
            : inflater.inflate(R.layout.popup_skip_tutorial, container, false)
        ;
    }

    @Override
    public void setActionAdapter(ActionAdapter actionAdapter) {
        super.setActionAdapter(actionAdapter);
        String label = liked ? "like" : "skip";
        Analytics.eventTracker(
                LumiApplication.getInstance().getTracker(),
                Analytics.Category.Onboarding,
                Analytics.Action.SwipeableTutorialDisplayed,
                label
        ).send();
    }

    @Override
    public StackView.SwipeType getSwipeType() {
        // Unlike the blocked popups, this card can be swiped away with the like and skip gestures
        // it teaches.
        return StackView.SwipeType.LIKE_SKIP;
    }

}
