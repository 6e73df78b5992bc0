package done.lumi.timeline;

import android.app.Activity;
import android.view.View;

import done.lumi.api.LumiApi;

/**
 * Row for bricks with an image or video. A click opens the reader at this row's position.
 */
class TimelineDigestActivity$ImageViewHolder extends BaseImageStoryViewHolder {

    final TimelineDigestActivity activity;

    TimelineDigestActivity$ImageViewHolder(TimelineDigestActivity activity, Activity hostActivity, LumiApi api, View v) {
        super(hostActivity, api, v);
        this.activity = activity;
    }

    /**
     * The hosting activity must be a TimelineDigestActivity, or this cast fails.
     */
    @Override
    protected void onItemClick(int position) {
        ((TimelineDigestActivity) getActivity()).goToPage(position);
    }
}
