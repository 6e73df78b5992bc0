/*
 * Binds one brick to a feed card in a RecyclerView: author, title, image with an optional play
 * icon, a short extract when there is no media, and a row of action buttons. bind fills every part
 * on each call because holders are reused, then makes the whole card open the reader. Actions
 * appear only when an adapter was given, and the timeline type decides which ones show. Liking or
 * removing writes to a sync database and sends an analytics event.
 */
package done.lumi.fragment.bricklist;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import done.lumi.LumiApplication;
import done.lumi.LumiTextUtils;
import done.lumi.R;
import done.lumi.activity.ReaderActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.layout.BrickImageView;
import done.lumi.layout.OverlayableImageView;
import done.lumi.pageaction.SavedSyncDb;
import done.lumi.sharing.Sharing;
import done.lumi.utils.TypefaceUtils;

public class BrickViewHolder extends RecyclerView.ViewHolder {
    private TextView mTitleView;
    private TextView authorView;
    private TextView descriptionView;
    private BrickImageView imageView;
    private ViewGroup overlayContainer;
    private ViewGroup actionContainer;
    private TextView saveView, removeView, likeView;
    /**
     * The like button's background as inflated, kept so bindLikeState can put it back after a
     * liked binding has set the background to null.
     */
    private Drawable likeBackground;

    protected final LumiApi api;
    private final SavedSyncDb savedSyncDb;
    private final BrickListRecyclerAdapter adapter;
    /**
     * Decides which action buttons bindActions shows, and tags every dismissal, like and reader
     * launch made from this card.
     */
    private TimelineType timelineType;
    private final Activity mActivity;
    private final ImageManager imageManager;

    public BrickViewHolder(View v, BrickListRecyclerAdapter adapter, Activity activity, ImageManager imageManager, TimelineType timelineType) {
        super(v);
        mActivity = activity;
        this.imageManager = imageManager;
        this.api = LumiApplication.getInstance().createApiForContext(mActivity);
        this.savedSyncDb = LumiApplication.getInstance().getSavedSyncDb();
        this.adapter = adapter;
        this.timelineType = timelineType;
        authorView = (TextView) v.findViewById(R.id.feed_card_author);
        mTitleView = (TextView) v.findViewById(R.id.feed_card_title);
        descriptionView = (TextView) v.findViewById(R.id.feed_card_description);
        imageView = (BrickImageView) v.findViewById(R.id.feed_card_image_view);
        overlayContainer = (ViewGroup) v.findViewById(R.id.feed_card_image_overlay_container);
        actionContainer = (ViewGroup) v.findViewById(R.id.feed_card_action_container);
        likeView = (TextView) itemView.findViewById(R.id.feed_card_action_like);
        removeView = (TextView) itemView.findViewById(R.id.feed_card_action_remove);
        saveView = (TextView) itemView.findViewById(R.id.feed_card_action_save);

        this.likeBackground = likeView.getBackground();

        TypefaceUtils.applyTypeface(mTitleView, TypefaceUtils.sourceSansSemiboldFont);
    }

    protected Activity getActivity() {
        return mActivity;
    }

    protected ImageManager getImageManager() {
        return imageManager;
    }

    /**
     * The click listener is replaced on every bind, so a recycled card opens the brick it now
     * shows, with brickPosition passed through to the reader launch.
     */
    public void bind(final Brick brick, final Integer brickPosition) {
        bindAuthor(brick);
        bindTitle(brick);
        bindImage(brick);
        bindDescription(brick);
        bindActions(brick);

        itemView.setOnClickListener((View v) -> openReader(brick, brickPosition, v));
    }

    final void openReader(Brick brick, Integer brickPosition, View v) {
        ReaderActivity.launchForResult(getActivity(), brick, timelineType, brickPosition);
    }

    protected void bindAuthor(Brick brick) {
        String text = brick.getSite().getDisplayName();
        authorView.setText(text);
    }

    private void bindTitle(Brick brick) {
        mTitleView.setText(brick.getTitle());
    }

    private void bindImage(Brick brick) {
        // The result of bindBrick decides whether the overlay container is visible.
        if (imageView.bindBrick(brick, getImageManager(), 1.f)) {
            overlayContainer.setVisibility(View.VISIBLE);
            // setup play button
            if (brick.hasVideo())   {
                Drawable drawable = itemView.getResources().getDrawable(done.lumi.R.drawable.feed_play_button);
                imageView.setOverlayIcon(drawable);
                imageView.setOverlayIconPosition(OverlayableImageView.OverlayIconPosition.BOTTOM_LEFT_CORNER);
            } else {
                // Resetting the icon to null clears a play icon left from an earlier video brick
                // on this reused holder.
                imageView.setOverlayIcon(null);
            }
        } else {
            overlayContainer.setVisibility(View.GONE);
        }
    }

    private void bindDescription(Brick brick) {
        TextView descriptionView = this.descriptionView;
        // if we have an extract and haven't got an image or video
        if (brick.getExtract() != null && !brick.getExtract().isEmpty() && !brick.hasVideo() && !brick.hasImage())  {
            descriptionView.setVisibility(View.VISIBLE);
            String brickText = brick.getExtract();
            brickText = LumiTextUtils.replaceTrailingWithEllipsis(brickText);
            descriptionView.setText(brickText);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    private void bindActions(Brick brick) {
        // Everything is hidden first so a reused holder never keeps buttons from its previous
        // brick; without an adapter the row stays hidden.
        actionContainer.setVisibility(View.GONE);
        saveView.setVisibility(View.GONE);
        likeView.setVisibility(View.GONE);
        removeView.setVisibility(View.GONE);

        if (hasAdapter())   {
            // Giving the container its own click listener makes it consume taps that land between
            // the buttons, so those taps don't open the reader through itemView.
            actionContainer.setOnClickListener(BrickViewHolder::ignoreClick); // do nothing
            // This listener is set even when the remove button stays hidden; removeFromTimeline
            // calls the adapter, and this branch runs only when the adapter is non-null.
            removeView.setOnClickListener((View v) -> removeCard(brick, v));
            bindLikeState(brick, savedSyncDb.isSaved(brick));

            // Saved shows only the save button, which shares the brick; Social and Likes show only
            // like; any other type shows like and remove.
            if (timelineType == TimelineType.Saved) {
                saveView.setVisibility(View.VISIBLE);
                saveView.setOnClickListener((View v) -> shareBrick(brick, v));
            } else if (timelineType == TimelineType.Social || timelineType == TimelineType.Likes) {
                likeView.setVisibility(View.VISIBLE);
            } else {
                likeView.setVisibility(View.VISIBLE);
                removeView.setVisibility(View.VISIBLE);
            }

            actionContainer.setVisibility(View.VISIBLE);
        }
    }

    static void ignoreClick(View v) {
        /* do nothing */
    }

    final void removeCard(Brick brick, View v) {
        removeFromTimeline(brick);
    }

    final void shareBrick(Brick brick, View v) {
        Sharing.shareBrick(getActivity(), brick, "profile");
    }

    protected boolean hasAdapter()   {
        return adapter != null;
    }

    /**
     * Liked shows LIKED in the heading colour, with no background and not clickable. Not liked
     * shows LIKE in the action colour, with the kept background and a listener that likes the
     * brick.
     */
    private void bindLikeState(Brick brick, boolean isLiked) {
        likeView.setText(isLiked ? "LIKED" : "LIKE");
        likeView.setTextColor(isLiked ?
                getActivity().getResources().getColor(R.color.lumiOrangeHeading) :
                getActivity().getResources().getColor(R.color.lumiBrickAction)
        );
        if (isLiked)    {
            likeView.setClickable(false);
            likeView.setBackground(null);
        } else {
            likeView.setBackground(likeBackground);
            likeView.setOnClickListener((View v) -> likeBrick(brick, v));
        }
    }

    /**
     * The card turns to liked at once, without waiting for saveBrickAsync to finish.
     */
    private void likeBrick(Brick brick, View v) {
        saveLike(brick);
        bindLikeState(brick, true);
    }

    /**
     * Records the dismissal in the dismiss sync database with the current time and the timeline
     * type. It then removes the card through the adapter and sends a RemoveCard event.
     */
    protected void removeFromTimeline(Brick brick) {
        LumiApplication app = LumiApplication.getInstance();
        long now = System.currentTimeMillis();

        app.getDismissSyncDb().insertAsync(brick, timelineType, null, now);

        adapter.onBrickRemoved(brick);

        Analytics.eventTracker(app.getTracker(), Analytics.Category.Card, Analytics.Action.RemoveCard)
                .send();
    }

    /**
     * Likes go into the saved sync database, the same one bindActions reads through isSaved, so a
     * later bind of this brick shows it as liked.
     */
    protected void saveLike(Brick brick) {
        LumiApplication app = LumiApplication.getInstance();
        long now = System.currentTimeMillis();

        app.getSavedSyncDb().saveBrickAsync(brick, timelineType, null, now);

        Analytics.eventTracker(app.getTracker(), Analytics.Category.Card, Analytics.Action.Like)
                .send();
    }
}
