package done.lumi.timeline;

import android.view.View;

import done.lumi.api.LumiApi;

/**
 * List row for bricks with an image or video. A click opens the reader at this row's position.
 */
class TimelineListActivity$ImageViewHolder extends BaseImageStoryViewHolder {
	final TimelineListActivity timelineActivity;

	TimelineListActivity$ImageViewHolder(
			final TimelineListActivity timelineActivity,
			final TimelineListActivity activity, final LumiApi api, final View view) {
		super(activity, api, view);
		this.timelineActivity = timelineActivity;
	}

	@Override
    protected void onItemClick(final int position) {
        final TimelineListActivity act = (TimelineListActivity) getActivity();
        act.openStory(position);
    }
}
