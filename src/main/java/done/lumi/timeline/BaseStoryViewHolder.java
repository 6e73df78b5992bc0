/*
 * Base RecyclerView holder for a timeline story row. The constructor looks up the title, like
 * button and info views once. bind fills them for a brick and installs click handlers that capture
 * the bind position; title and info taps end in the subclass's onItemClick. boundBrick records the
 * brick of the latest bind. The site-logo and like-failure callbacks compare against it by
 * identity, so a recycled holder ignores results that belong to an earlier brick. The like state
 * comes from LikeSkip and is shown through a TransitionDrawable on the like button.
 */
package done.lumi.timeline;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.api.LumiApi;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Site;
import done.lumi.sharing.Sharing;
import done.lumi.utils.BrickUtils;
import done.lumi.utils.Views;

abstract class BaseStoryViewHolder extends RecyclerView.ViewHolder {
    private final Activity activity;
    private final LumiApi api;

    private final TextView titleView;
    private final ImageButton likeButton;
    private final View detailView;
    private final View rootView;
    /**
     * Null until the first bind. It is compared with == in the asynchronous callbacks, so only the
     * same Brick instance counts as still bound.
     */
    private Brick boundBrick;

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    static View createView(final LayoutInflater layoutInflater,
                           final ViewGroup parent) {
        return layoutInflater.inflate(R.layout.timeline_story_list_item, parent, false);
    }


    BaseStoryViewHolder(final Activity activity, final LumiApi api,
                        final View containerView) {
        super(containerView);
        this.activity = activity;
        this.api = api;
        this.rootView = containerView;

        titleView = (TextView) Views.findView(containerView, R.id.title);
        likeButton = (ImageButton) Views.findView(containerView, R.id.like);
        detailView = Views.findView(containerView, R.id.info);
    }

    protected abstract void onItemClick(int position);

    protected Activity getActivity() {
        return activity;
    }

    /**
     * boundBrick is set before anything else, so the logo request started later in this bind is
     * checked against this brick.
     */
    void bind(final TimelineType timelineType, final Brick brick, final int position) {
        boundBrick = brick;
        titleView.setText(brick.getTitle());
        titleView.setOnClickListener(v -> onTitleClick(position, v));

        detailView.setOnClickListener(v -> onDetailClick(position, v));

        updateLikeState(timelineType, brick);
        bindShareButton(rootView, brick);

        bindSite(rootView, brick);
        bindSubtitle(rootView, brick);
    }

    private void onTitleClick(final int position, final View v) {
        onItemClick(position);
    }

    private void onDetailClick(final int position, final View v) {
        onItemClick(position);
    }

    private void updateLikeState(final TimelineType timelineType, final Brick brick) {
        // This assumes the like button's drawable is a TransitionDrawable. The reset returns it to
        // the start state, so a reused holder does not keep the previous brick's liked look.
        final TransitionDrawable drawable = (TransitionDrawable) likeButton.getDrawable();
        drawable.resetTransition();
        // Liked bricks show the end state of the transition right away
        if (LikeSkip.isLiked(brick)) {
            // A zero duration jumps straight to the end state, with no animation.
            drawable.startTransition(0);
        }
        likeButton.setOnClickListener(v -> toggleLike(brick, drawable, timelineType, v));
    }

    /**
     * The decision rests on LikeSkip's current state. Unliking animates back over 100 ms, and
     * liking animates forward over 100 ms. Either path sends one analytics event. Only the like
     * path passes a failure callback.
     */
    final void toggleLike(final Brick brick, final TransitionDrawable drawable, final TimelineType timelineType, final View v) {
        final Tracker tracker = LumiApplication.getInstance().getTracker();

        if (LikeSkip.isLiked(brick)) {
            // This runs from the end state back to the start, the reverse of the like animation.
            drawable.reverseTransition(100);
            LikeSkip.unlike(api, brick);

            Analytics.eventTracker(tracker, Category.List, Action.Unlike, "unlike from list card", 1L).send();
        } else {
            drawable.startTransition(100);
            LikeSkip.like(api, timelineType, brick, () -> onLikeFailed(timelineType, brick));

            Analytics.eventTracker(tracker, Category.List, Action.Like, "like from list card", 1L).send();
        }
    }

    // Restores the shown like state and tells the user the like did not go through
    private void onLikeFailed(final TimelineType timelineType, final Brick brick) {
        // Rebinding reads the like state again through LikeSkip and resets the drawable to match
        // it. It also reinstalls the click listener. A holder since bound to another brick is left alone.
        if (brick == boundBrick) {
            updateLikeState(timelineType, brick);
        }
        Toast.makeText(activity, R.string.error_action_failed_try_again, Toast.LENGTH_SHORT).show();
    }

    private void bindShareButton(final View parent, final Brick brick) {
        Views.findView(parent, R.id.share).setOnClickListener(v -> share(brick, v));
    }

    final void share(final Brick brick, final View v) {
        Sharing.shareBrick(activity, brick, "share from list card");
    }

    private void bindSite(final View parent, final Brick brick) {
        final TextView siteView = (TextView) Views.findView(parent, R.id.site);
        final ImageView logoView = (ImageView) Views.findView(parent, R.id.sitelogo);
        final Site site = brick.getSite();
        // The site name is set at once, while the logo request below completes later.
        siteView.setText(site.getDisplayName());
        // The logo arrives asynchronously. If the holder has been recycled by then, the bitmap is
        // dropped so it cannot land on a row now showing another brick.
        api.getSiteLogo(site, bitmap -> {
                    if (brick == boundBrick) {
                        setLogoBitmap(logoView, bitmap);
                    }
                },
                error -> logSiteLogoError(site, error));
    }

    /**
     * A null bitmap leaves the logo view unchanged.
     */
    private static void setLogoBitmap(ImageView logo, Bitmap bitmap) {
        if (bitmap != null) {
            logo.setImageBitmap(bitmap);
        }
    }

    /**
     * This only logs a warning, so the row stays shown without a new logo.
     */
    static void logSiteLogoError(final Site site, final VolleyError error) {
        Log.w("BaseTimelineStoryVH", "Couldn't fetch site logo for " + site, error);
    }

    /**
     * The subtitle is looked up here with findViewById on every bind, not cached like the other
     * views.
     */
    private void bindSubtitle(final View parent, final Brick brick) {
        final TextView subtitle = (TextView) parent.findViewById(R.id.subtitle);
        final CharSequence brickDateTime = BrickUtils.getSubtitle(activity, brick);
        if (brickDateTime != null) {
            subtitle.setText(brickDateTime);
            // Visibility is set back to VISIBLE because a reused row may have been hidden by an
            // earlier brick that had no subtitle.
            subtitle.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the space of the subtitle from the row layout.
            subtitle.setVisibility(View.GONE);
        }
    }
}
