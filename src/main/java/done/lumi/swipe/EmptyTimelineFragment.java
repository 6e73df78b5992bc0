package done.lumi.swipe;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.R;
import done.lumi.api.TimelineType;

/**
 * The card left at the end of a timeline when no more stories came. Its button asks the container
 * for new content; the social timeline has its own version with ways to find friends.
 */
public class EmptyTimelineFragment extends SwipeableFragment {

    public static EmptyTimelineFragment newInstance(TimelineType timelineType) {
        return timelineType == TimelineType.Social ? new EmptySocialTimelineFragment() : new EmptyTimelineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_empty_timeline, container, false);
        v.findViewById(R.id.retry_button).setOnClickListener(this::onActionClicked);
        return v;
    }

    final void onActionClicked(View v) {
        refreshTimeline();
    }

    protected void refreshTimeline() {
        getAdapter().fetchNewContent();
    }

    @NonNull
    @Override
    public StackView.SwipeType getSwipeType() {
        return StackView.SwipeType.BLOCKED;
    }
}
