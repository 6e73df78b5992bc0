package done.lumi.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.p;

import done.lumi.LumiApplication;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.Brick;
import done.lumi.api.requests.BricksRequest.BricksResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Binds the timeline to list rows. View type 0 is used for bricks with no image and no video;
 * every other brick gets type 1.
 */
class TimelineListActivity$TimelineAdapter extends RecyclerView.Adapter {
	private final TimelineController controller;
	private final TimelineListActivity activity;
	final TimelineListActivity timelineActivity;

	TimelineListActivity$TimelineAdapter(
			final TimelineListActivity timelineActivity,
			final TimelineListActivity activity, final TimelineController controller) {
		super();
		this.timelineActivity = timelineActivity;
		this.activity = activity;
		this.controller = controller;

		this.controller.addListener(new TimelineController.SimpleListener() {
			@Override
            public void onFirstPageLoaded(final BricksResult result) {
                // The change check below compares the unfiltered first brick with the current
                // first brick. If they are equal, the list is kept as it is. An empty result with
                // a non-empty timeline also leaves it unchanged.
                final Brick[] validBricks = filterSkipped(result.getBricks());
                // Replace the list when it is empty or its first brick differs from the result
                final boolean dataChanged = timelineActivity.timeline.isEmpty() ||
						(result.getBricks().length > 0 && !timelineActivity.timeline.get(0).equals(result.getBricks()[0]));
                if (dataChanged) {
                    timelineActivity.timeline.clear();
                    timelineActivity.timeline.addAll(Arrays.asList(validBricks));
                    notifyDataSetChanged();
                    timelineActivity.pagerAdapter.notifyDataSetChanged();

                    final LumiApplication application = LumiApplication.getInstance();
                    final p tracker = application.getTracker();
                    Analytics.eventTracker(tracker, Analytics.Category.List, Analytics.Action.NewStoriesFetched, "", 1L).send();
                }
            }

            @Override
            public void onNextPageLoaded(final BricksResult result) {
                // The size is taken before addAll, so the inserted range starts at the old end.
                // The range length is the filtered count, not the page size.
                final int previousSize = timelineActivity.timeline.size();

                final Brick[] validBricks = filterSkipped(result.getBricks());
                timelineActivity.timeline.addAll(Arrays.asList(validBricks));
                notifyItemRangeInserted(previousSize, validBricks.length);
                timelineActivity.pagerAdapter.notifyDataSetChanged();

                final LumiApplication application = LumiApplication.getInstance();
                final p tracker = application.getTracker();
                Analytics.eventTracker(tracker, Analytics.Category.List, Analytics.Action.FetchOldStories, "", 1L).send();
            }
        });
    }

    // Filter out the skipped bricks from the result.
    final Brick[] filterSkipped(final Brick... bricks) {
        // Keeps the order of bricks that are not marked skipped. Empty input gives an empty array.
        final List<Brick> validBricks = new ArrayList<>();
        for (Brick b : bricks) {
            if (!LikeSkip.isSkipped(b)) {
                validBricks.add(b);
            }
        }

        final Brick[] validBrickArray = new Brick[validBricks.size()];
        validBricks.toArray(validBrickArray);

        return validBrickArray;
    }

    public BaseStoryViewHolder createStoryViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view;
        // View type 0 and 1 must match getItemViewType; any other value throws.
        switch (viewType) {
            case 0: {
                view = TimelineListActivity$NoImageViewHolder.createView(inflater, parent);
                return new TimelineListActivity$NoImageViewHolder(timelineActivity, activity, timelineActivity.getApi(), view);
            }
            case 1: {
                view = TimelineListActivity$ImageViewHolder.createView(inflater, parent);
                return new TimelineListActivity$ImageViewHolder(timelineActivity, activity, timelineActivity.getApi(), view);
            }
            default:
                throw new IllegalArgumentException("Invalid view type");
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // We use the view type to make a logical split between brick types.
        final Brick brick = timelineActivity.timeline.get(position);
        return !brick.hasImage() && !brick.hasVideo() ? 0 : 1;
    }

    public void bindStoryViewHolder(final BaseStoryViewHolder holder, final int position) {
        final Brick brick = timelineActivity.timeline.get(position);
        // Every bind checks maybeLoadMore, so scrolling near the end of the list fetches the next
        // page.
        holder.bind(timelineActivity.timeline.getType(), brick, position);
        timelineActivity.maybeLoadMore(position);
    }

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createStoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindStoryViewHolder((BaseStoryViewHolder) holder, position);
    }

	@Override
    public int getItemCount() {
        return timelineActivity.timeline.size();
    }
}
