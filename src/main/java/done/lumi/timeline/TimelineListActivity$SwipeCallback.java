package done.lumi.timeline;

import android.graphics.Canvas;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.p;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.Brick;
import done.lumi.utils.Resources;

/**
 * Swipe a list row away to skip its brick, with a Snackbar that offers undo.
 */
class TimelineListActivity$SwipeCallback extends ItemTouchHelper.SimpleCallback {
	final TimelineListActivity activity;

	TimelineListActivity$SwipeCallback(final TimelineListActivity activity) {
		// 0 turns dragging off. 12 is ItemTouchHelper.LEFT (4) plus RIGHT (8), so both horizontal
		// swipes are allowed.
		super(0, 12);
		this.activity = activity;
	}

	@Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
            final RecyclerView.ViewHolder target) {
        return false;
    }

	@Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        // The position is read before the removal, and both the skip request and the undo reuse
        // it.
        final int pos = viewHolder.getAdapterPosition();
        final Brick brick = activity.timeline.get(pos);
        LikeSkip.skip(activity.getApi(), activity.timeline.getType(), brick, this::showSwipeError);

        // remove from adapter
        activity.timeline.remove(pos);
        // Removing from the shared timeline must be followed by a notify on both the list adapter
        // and the pager adapter.
        activity.adapter.notifyItemRemoved(pos);
        activity.notifyNearbyItems(pos);
        activity.pagerAdapter.notifyDataSetChanged();

        // refresh bricks if empty
        if (activity.timeline.isEmpty()) {
            // show progress indicator in SwipeRefresh
            activity.swipeRefresh.setRefreshing(true);
            // Skipping the last brick triggers a full first-page reload.
            activity.refreshBricks();
        }

        // Let's track this with GA
        p tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(tracker, Analytics.Category.List, Analytics.Action.Skip, "skip from list card", 1L).send();

        Snackbar snack = Snackbar.make(activity.recyclerView, R.string.swipelist_feedback_skip, Snackbar.LENGTH_SHORT)
                .setActionTextColor(Resources.getViewColor(activity.recyclerView,
						R.color.approw_green_unpressed_color))
                .setAction(R.string.swipelist_feedback_skip_button, v -> undoSkip(pos, brick, tracker, v));

        TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Resources.getColor2(activity, R.color.white));
        snack.show();
    }

    final void showSwipeError() {
        Toast.makeText(activity, R.string.report_network_error, Toast.LENGTH_SHORT).show();
    }

    final void undoSkip(final int pos, final Brick brick, final p tracker,
									final View v) {
        // Puts the brick back at the position it was swiped from. LikeSkip.unskip is called so
        // filterSkipped stops dropping it.
        activity.timeline.add(pos, brick);
        activity.adapter.notifyItemInserted(pos);
        activity.notifyNearbyItems(pos);
        activity.pagerAdapter.notifyDataSetChanged();
        LikeSkip.unskip(brick);

        // Let's track this with GA
        Analytics.eventTracker(tracker, Analytics.Category.List, Analytics.Action.Unskip, "unskip from list card", 1L).send();
    }

    @Override
    public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX,
            final float dY, final int actionState, final boolean isCurrentlyActive) {
        // During a swipe the row is drawn by hand: it is moved by dX and fades out. Example: a
        // width of 1000 with dX of -250 gives an alpha of 0.75, and a full-width swipe gives 0.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // disable swipe-refresh while an item is being swiped
	@Override
    public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
        // When the swipe ends the state is no longer SWIPE, so pull-to-refresh is enabled again.
        super.onSelectedChanged(viewHolder, actionState);
        final boolean swipeRefreshEnabled = actionState != ItemTouchHelper.ACTION_STATE_SWIPE;
        activity.swipeRefresh.setEnabled(swipeRefreshEnabled);
    }
}
