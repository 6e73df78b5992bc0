/*
 * Shows a blocked reminder card to follow friends. Its invite button opens
 * FollowSuggestionsActivity with request code 1, and btn_connect acts as not now. Any activity
 * result dismisses the card, first queuing a FOLLOW_FRIENDS_CONGRATS item when request 1 returns
 * RESULT_OK. recordPopupShown stores the like-count baseline and raises the display count in
 * PopupPreferences. isSpecialDay tests for a like count of exactly 25.
 */
package done.lumi.swipe.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.FollowSuggestionsActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.TimelineType;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.PopupPreferences;
import done.lumi.swipe.ActionAdapter;
import done.lumi.swipe.StackView;
import done.lumi.swipe.SwipeableItem;

/**
 * Interstitial popup gently reminding the users to follow their friends, with a button that takes
 * them to {@link done.lumi.activity.FollowSuggestionsActivity}, and a "Not Now" to dismiss.
 */
public class FollowFriendsInterstitialFragment extends SwipeInterstital {

    /**
     * The timeline type is kept in the arguments so onCreateView can restore it and pass it to the
     * queued congratulations item.
     */
    public static FollowFriendsInterstitialFragment newInstance(TimelineType timelineType) {
        FollowFriendsInterstitialFragment fragment = new FollowFriendsInterstitialFragment();
        Bundle args = new Bundle();
        args.putSerializable("timelineType", timelineType);
        fragment.setArguments(args);
        return fragment;
    }

    private TimelineType timelineType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_friends_interstitial, container, false);
        timelineType = (TimelineType) getArguments().getSerializable("timelineType");
        view.findViewById(R.id.btn_invite_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInviteClicked(v);
            }
        });
        // Despite its id, this button is the not-now action that logs and dismisses.
        view.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotNowClicked(v);
            }
        });
        return view;
    }

    final void onInviteClicked(View v) {
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Onboarding, Analytics.Action.FollowFriendsPopupButtonClicked).send();
        // Request code 1 is the one onActivityResult checks before queuing the congratulations
        // item.
        FollowSuggestionsActivity.start(getActivity(), 1);
    }

    final void onNotNowClicked(View v) {
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Onboarding, Analytics.Action.FollowFriendsPopupButtonNotNow).send();
        dismiss();
    }

    @Override
    public void setActionAdapter(ActionAdapter adapter) {
        super.setActionAdapter(adapter);
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Onboarding, Analytics.Action.FollowFriendsPopup).send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The congratulations item is queued before dismiss so it is next in the stack. Every
        // other result, including a cancel or another request code, just dismisses.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getAdapter().pushItemNext(new SwipeableItem(SwipeableItem.FOLLOW_FRIENDS_CONGRATS, timelineType));
        }
        dismiss();
    }

    @Override
    public StackView.SwipeType getSwipeType() {
        return StackView.SwipeType.BLOCKED;
    }

    /**
     * Records the display before asking the adapter to remove the page.
     */
    private void dismiss() {
        recordPopupShown(getActivity());
        getAdapter().dismissPage(true);
    }

    /**
     * Saves the current total like count as the follow-friends baseline, then increments the
     * follow-friends display count.
     */
    public static void recordPopupShown(Context context) {
        long totalLikesCount = LumiPreferences.forContext(context).getTotalLikesCount();
        PopupPreferences preferences = PopupPreferences.forContext(context);
        preferences.setFollowFriendsLastDisplayActionCount(totalLikesCount);
        preferences.incrementFollowFriendsDisplayCount();
    }

    public static boolean isSpecialDay(Context context) {
        // An exact comparison, so this is true only while the like count is 25.
        return LumiPreferences.forContext(context).getTotalLikesCount() == 25;
    }
}
