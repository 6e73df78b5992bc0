/*
 * Shows an interstitial card in the swipe stack that offers to improve recommendations or to
 * dismiss the card. newInstance() stores the timeline type in the arguments, and onCreateView()
 * reads it back and wires both buttons. Attaching an action adapter starts an asynchronous friends
 * request that records the friend count. Tapping improve uses that count and the installed and
 * connected social apps to choose the next item. That item goes next in the stack and this page is
 * then dismissed. Swiping is blocked, so the buttons are the only way out.
 */
package done.lumi.swipe.popup;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.api.TimelineType;
import done.lumi.swipe.ActionAdapter;
import done.lumi.swipe.StackView;
import done.lumi.swipe.SwipeableFragment;
import done.lumi.swipe.SwipeableItem;
import done.lumi.utils.PackageUtils;

import java.util.List;

public class CongratulationsFragment extends SwipeInterstital {

  /**
   * Stays 0 until onFriendsLoaded runs, and also when the request fails, since logError does not
   * set it.
   */
  private int friendCount;
  private TimelineType timelineType;

  public static CongratulationsFragment newInstance(TimelineType timelineType) {

    CongratulationsFragment f = new CongratulationsFragment();

    Bundle arguments = new Bundle();
    arguments.putSerializable("timelineType", timelineType);
    f.setArguments(arguments);
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.swipe_congrats_fragment, container, false);

    // Set here, so continueToImprove() can use it only after the view exists.
    timelineType = (TimelineType) getArguments().getSerializable("timelineType");

    view.findViewById(R.id.swipe_improve_recommendations).setOnClickListener(this::onImproveClick);
    view.findViewById(R.id.swipe_dismiss).setOnClickListener(this::onDismissClick);

    return view;
  }

  final void onImproveClick(View view) {
    continueToImprove();
  }

  final void onDismissClick(View view) {
    // The same dismissPage(true) call that continueToImprove() makes after it queues the next
    // item.
    getAdapter().dismissPage(true);
  }

  @Override
  public void setActionAdapter(ActionAdapter actionAdapter) {
    super.setActionAdapter(actionAdapter);

    // check the number of connections
    LumiApplication.getInstance().createApiWithOwner(getContext(), this).loadFriends(
        this::onFriendsLoaded, CongratulationsFragment::logError);

    Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Category.Onboarding, Action.CongratulationsPopup, "connected twitter/facebook").send();
  }

  final void onFriendsLoaded(List<?> users) {
    // Only the list size is kept; the users themselves are discarded.
    friendCount = users.size();
  }

  static void logError(VolleyError error) {
    Log.w("CongratulationsFragment", error);
  }

  private void continueToImprove() {
    Context context = getContext();
    // An app counts as connectable only when it is installed and its stored token is missing.
    boolean canConnectFacebook = PackageUtils.isFacebookInstalled(context) &&
        !PackageUtils.hasRefreshToken(context);
    boolean canConnectTwitter = PackageUtils.isTwitterInstalled(context) &&
        !PackageUtils.hasAccessToken(context);
    boolean hasFriends = this.friendCount > 0;

    // Show connect social items if they haven't been connected
    int nextActionItem = 3;
    String providerList = "connect fb/tw";

    // Suggest following friends when there is nothing left to connect
    if (!canConnectFacebook && !canConnectTwitter && hasFriends) {
      nextActionItem = 4;
      providerList = "follow_friends";
    }

    Tracker t = LumiApplication.getInstance().getTracker();
    Analytics.eventTracker(t, Category.Onboarding, Action.ImproveMore, providerList).send();

    SwipeableFragment.SwipeableFragmentAdapter actionAdapter = getAdapter();
    // The item is pushed before dismissPage so it shows next when this page leaves.
    actionAdapter.pushItemNext(new SwipeableItem(nextActionItem, timelineType));
    actionAdapter.dismissPage(true);
  }

  @Override
  public StackView.SwipeType getSwipeType() {
    // Swipes on this card are blocked, so it closes only through its improve or dismiss buttons.
    return StackView.SwipeType.BLOCKED;
  }
}
