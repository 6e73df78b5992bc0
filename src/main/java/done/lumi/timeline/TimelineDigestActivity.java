/*
 * Shows a digest of bricks in two views: a list, and a swipeable reader panel that slides over the
 * list when a row is tapped. onCreate builds both views, registers a DigestController listener and
 * starts loading. Each loaded array is handed to the list adapter, the pager adapter and the
 * bricks field, so a list position and a pager page name the same brick. Row taps call goToPage to
 * open the reader, while back press or toolbar navigation call hideReaderPanel to close it.
 * setCurrentBrick runs on every page change and on close: it reports reading time for the brick
 * that was current and rebinds the like button and the full-story menu item to the new one.
 */
package done.lumi.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.LumiActivity;
import done.lumi.activity.WebPageActivity;
import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.api.LumiApi;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.layout.LayoutUtils;
import done.lumi.preferences.LumiPreferences;
import done.lumi.sharing.Sharing;
import done.lumi.swipe.ActionAdapter;
import done.lumi.swipe.CarouselViewPager;
import done.lumi.swipe.PageFragment;
import done.lumi.utils.TimeMeasurer;
import done.lumi.utils.Views;
import done.lumi.view.RecyclerViewWithEmpty;

public class TimelineDigestActivity extends LumiActivity {

    private static final String TAG = "TimelineDigestActivity";

    private DigestController digestController;
    private Toolbar mToolbar;

    private RecyclerViewWithEmpty recyclerView;

    ProgressBar progressBar;
    TimelineDigestActivity.DigestAdapter digestAdapter;
    CarouselViewPager.BrickListSlidePagerAdapter pagerAdapter;

    /**
     * Starts empty so the bricks.length checks in onError and refreshItemsAround work before the
     * first load. onBricks replaces it with the same array it gives the list adapter, which stores
     * that array by reference.
     */
    Brick[] bricks = new Brick[0];

    private FloatingActionButton shareButton, likeButton;
    private View readerPanel;
    private View listContainer;
    ViewPager mViewPager;
    /**
     * Restarted on every setCurrentBrick call; its elapsed value at the next call is reported as
     * the reading time of the brick that was current.
     */
    private final TimeMeasurer readTimer = new TimeMeasurer();
    /**
     * Null while the reader is closed, since hideReaderPanel passes null. A non-null value means a
     * read time will be posted at the next setCurrentBrick call.
     */
    private Brick currentBrick;
    /**
     * Set at the end of goToPage and hideReaderPanel, not when their animations finish, so back
     * press and swipe analytics see the new mode at once.
     */
    private boolean readerShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timeline_digest);
        digestController = new DigestController(getApi());

        mToolbar = (Toolbar) Views.findActivityViewById(this, R.id.toolbar);
        mToolbar.setTitle(R.string.toolbar_title);
        mToolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        mToolbar.setNavigationOnClickListener(this::onHomeClicked);
        mToolbar.inflateMenu(R.menu.reader);

        recyclerView = (RecyclerViewWithEmpty) Views.findActivityViewById(this, R.id.brick_list_view);
        View empty = Views.findActivityViewById(this, R.id.empty_view);
        recyclerView.setEmptyView(empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        digestAdapter = new TimelineDigestActivity.DigestAdapter(this, this);
        recyclerView.setAdapter(digestAdapter);

        // These callbacks use progressBar and pagerAdapter, which are only assigned further down
        // in onCreate, so they rely on no result arriving before those assignments.
        digestController.addListener(new DigestController.SimpleListener() {
            @Override
            public void onBricks(Brick[] bricks) {
                progressBar.setVisibility(View.GONE);
                digestAdapter.setBricks(bricks);
                pagerAdapter.setBricks(bricks);
                TimelineDigestActivity.this.bricks = bricks;

                // A successful but empty load gets the same message treatment as a failure: text
                // plus a retry button.
                if (bricks.length == 0) {
                    showMessage(R.string.brick_list_empty, true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On failure the toast always shows, but bricks that are already loaded stay on
                // screen; the message only replaces them when nothing has been loaded yet.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(TimelineDigestActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                if (bricks.length == 0) {
                    showMessage(R.string.load_error, true);
                }
            }
        });

        likeButton = (FloatingActionButton) Views.findActivityViewById(this, R.id.btn_fab_like);
        shareButton = (FloatingActionButton) Views.findActivityViewById(this, R.id.btn_fab_share);
        shareButton.setOnClickListener(this::shareCurrentBrick);

        listContainer = Views.findActivityViewById(this, R.id.brick_list_container);
        readerPanel = Views.findActivityViewById(this, R.id.reader);

        pagerAdapter = new CarouselViewPager.BrickListSlidePagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) Views.findActivityViewById(this, R.id.reader_pager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The brick is looked up in the list adapter by pager position, so both adapters
                // must hold the same array in the same order.
                Brick item = digestAdapter.getBrickAt(mViewPager.getCurrentItem());
                setCurrentBrick(item);

                // goToPage moves the pager before it sets readerShown, so a jump from the list is
                // not logged as a swipe.
                if (isReaderShown()) {
                    Analytics.eventTracker(
                            LumiApplication.getInstance().getTracker(),
                            Analytics.Category.Reader,
                            Analytics.Action.Swipe,
                            "", 1L
                    ).send();
                }
            }
        });

        progressBar = (ProgressBar) Views.findActivityViewById(this, R.id.progressBar);
        digestController.loadDigest();
        showMessage(R.string.digest_progress, false);
        progressBar.setVisibility(View.VISIBLE);

        // The opened event is sent to both the primary and the secondary tracker.
        if (getIntent().getBooleanExtra("fromNotificationType", false)) {
            Analytics.eventTracker(
                    new Tracker[] { LumiApplication.getInstance().getTracker(), LumiApplication.getInstance().getSecondaryTracker() },
                    Analytics.Category.Notifications,
                    Analytics.Action.NotificationDigestOpened
            ).send();
        }
    }

    /**
     * The initial navigation handler. updateToolbarForReader later swaps in onBackToListClicked or
     * onPersonalClicked, and the latter does the same as this method.
     */
    final void onHomeClicked(View view) {
        PersonalTimelineListActivity.start(this);
        finish();
    }

    /**
     * Shares the brick on the pager's current page, looked up through the list adapter.
     */
    private void shareCurrentBrick(View view) {
        int position = mViewPager.getCurrentItem();
        Brick brick = digestAdapter.getBrickAt(position);
        Sharing.shareBrick(this, brick, "share from story");
    }

    /**
     * With the reader open, the visible page fragment gets the first chance at the back press.
     * Only when the reader is closed does the default behaviour run.
     */
    @Override
    public void onBackPressed() {
        if (isReaderShown()) {
            PageFragment primaryFragment = pagerAdapter.getPrimaryFragment();
            if (null == primaryFragment || !primaryFragment.onBackPressed()) {
                // The page fragment did not consume back press, so close the reader.
                hideReaderPanel();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A preference chooses between an external ACTION_VIEW intent and the in-app WebPageActivity
     * with a "url" extra. Nothing opens once the activity is no longer alive, and the same slide
     * transition is applied either way.
     */
    private void openUrl(String url) {
        boolean openInBrowser = LumiPreferences.forContext(this).isOpenInBrowser();
        if (LayoutUtils.isActivityAlive(this)) {
            if (openInBrowser) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, WebPageActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }

            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
        }
    }

    /**
     * The same text view and button are reused for every message. INVISIBLE keeps the button's
     * layout space, and the retry listener is reattached on each call.
     */
    final void showMessage(int messageId, boolean showRepeatButton) {
        TextView textView = (TextView) Views.findActivityViewById(this, R.id.message_text_view);
        textView.setText(messageId);
        Button messageButton = (Button) Views.findActivityViewById(this, R.id.message_button);
        if (showRepeatButton) {
            messageButton.setVisibility(View.VISIBLE);
            messageButton.setOnClickListener(this::onRetryClicked);
        } else {
            messageButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Repeats the load start from onCreate: request, progress message with no retry button,
     * spinner.
     */
    final void onRetryClicked(View view) {
        digestController.loadDigest();
        showMessage(R.string.digest_progress, false);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Example: the reader opens on brick A, then the user swipes to B. This posts a "read" action
     * for A with readTimer's elapsed value and restarts the timer for B. Closing the reader passes
     * null, which posts B's time and leaves nothing pending.
     */
    final void setCurrentBrick(Brick brick) {
        if (currentBrick != null) {
            // Don't forget to send last read consumed time
            long elapsed = readTimer.getElapsedMillis();
            // A fresh api object is created for the post. The callbacks are static method
            // references, so they hold no reference to this activity.
            LumiApi api = LumiApplication.getInstance().createApi();
            final long now = System.currentTimeMillis();
            api.postBrickAction(currentBrick, "read", now, elapsed, TimelineDigestActivity::onReadTimeSent, TimelineDigestActivity::onReadTimeError);
        }

        currentBrick = brick;
        readTimer.start();
        if (brick != null) {
            // The drawable is reset to its first state and jumped to the end with duration 0 if
            // the brick is liked, so the button shows the new brick's state without animating.
            TransitionDrawable likeDrawable = (TransitionDrawable) likeButton.getDrawable();
            likeDrawable.resetTransition();
            if (LikeSkip.isLiked(brick)) {
                likeDrawable.startTransition(0);
            }
            // Rebound on each page so the click acts on this brick and its drawable.
            likeButton.setOnClickListener(view -> toggleLike(brick, likeDrawable, view));

            MenuItem openBrickLink = getToolbar().getMenu().findItem(R.id.brick_full_story);
            // Rebound per brick so "full story" opens the URL of the page being read.
            openBrickLink.setOnMenuItemClickListener(item -> openBrickUrl(brick, item));

            PageFragment pageFragment = pagerAdapter.getPrimaryFragment();
            if (pageFragment != null) pageFragment.setActionAdapter((ActionAdapter) null);
        }
    }

    /**
     * A successful post needs no further handling; the response value is ignored.
     */
    static void onReadTimeSent(Boolean body) {
    }

    static void onReadTimeError(VolleyError error) {
        Log.w(TAG, "Cannot send read duration.", error);
    }

    /**
     * LikeSkip's stored state decides the direction; the drawable animates over 100 ms forward or
     * in reverse. Only the like path passes showLoadError as a failure callback.
     */
    final void toggleLike(final Brick brick, final TransitionDrawable drawable, View view) {
        Tracker tracker = LumiApplication.getInstance().getTracker();
        if (LikeSkip.isLiked(brick)) {
            drawable.reverseTransition(100);
            LikeSkip.unlike(getApi(), brick);
            Analytics.eventTracker(
                    tracker,
                    Analytics.Category.Reader,
                    Analytics.Action.Unlike,
                    "unlike from story",
                    1L
            ).send();
        } else {
            drawable.startTransition(100);
            LikeSkip.like(getApi(), TimelineType.Personal, brick, this::showLoadError);
            Analytics.eventTracker(
                    tracker,
                    Analytics.Category.Reader,
                    Analytics.Action.Like,
                    "like from story",
                    1L
            ).send();
        }
    }

    final void showLoadError() {
        Toast.makeText(this, R.string.load_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returning true marks the menu click as handled.
     */
    final boolean openBrickUrl(Brick latestBrick, MenuItem item) {
        openUrl(latestBrick.getUrl());
        return true;
    }

    protected final Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Example: the decor view is 1920 px tall. The reader starts at translationY 1920 and slides
     * to 0 over 250 ms. It becomes visible when the slide starts and the list is hidden when it
     * ends, so both show during the slide.
     */
    void goToPage(int position) {
        // If the pager is already on this page it won't fire a page change,
        // so the current brick has to be updated manually
        int oldPos = mViewPager.getCurrentItem();
        mViewPager.setCurrentItem(position, false);
        if (oldPos == position) {
            // No page animation
            setCurrentBrick(bricks[mViewPager.getCurrentItem()]);
        } // else - setCurrentBrick is called in page changed listener.

        // Show reader and hide list
        final int height = getWindow().getDecorView().getHeight();
        readerPanel.setTranslationY(height);
        readerPanel.animate()
                .translationY(0)
                .setDuration(250L)
                .withStartAction(this::showReaderPanel)
                .withEndAction(this::hideListContainer)
                .start();

            // Logged each time the reader is opened from the list.
            Analytics.eventTracker(
                    LumiApplication.getInstance().getTracker(),
                    Analytics.Category.List,
                    Analytics.Action.ReadCard,
                    "",
                    1L
            ).send();

        // The toolbar switches to reader mode immediately, not after the animation.
        updateToolbarForReader(true);
        readerShown = true;
    }

    final void showReaderPanel() {
        readerPanel.setVisibility(View.VISIBLE);
    }

    final void hideListContainer() {
        listContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebinds up to 10 rows before midPosition and 9 after it, clamped to the list. Example:
     * midPosition 50 with 100 bricks gives rows 40 to 59; midPosition 3 with 8 bricks gives rows 0
     * to 7.
     */
    private void refreshItemsAround(int midPosition) {
        int start = Math.max(0, midPosition - 10);
        int end = Math.min(bricks.length, midPosition + 10);
        for (int i = start; i < end; i++) {
            digestAdapter.notifyItemChanged(i);
        }
    }

    /**
     * Mirrors goToPage: the list is shown as the reader starts sliding down by the decor height
     * and the reader is hidden when it ends. The list then scrolls to the page being read and
     * nearby rows are rebound.
     */
    void hideReaderPanel() {
        final int height = getWindow().getDecorView().getHeight();
        readerPanel.setTranslationY(0);
        readerPanel.animate()
                .translationY(height)
                .setDuration(250L)
                .withStartAction(this::showListContainer)
                .withEndAction(this::hideReaderView)
                .start();
        recyclerView.smoothScrollToPosition(mViewPager.getCurrentItem());
        refreshItemsAround(mViewPager.getCurrentItem());

        // Passing null flushes the last brick's reading time and leaves no brick current while the
        // list is shown.
        setCurrentBrick(null);

        Analytics.eventTracker(
                LumiApplication.getInstance().getTracker(),
                Analytics.Category.List,
                Analytics.Action.BackToList,
                "",
                1L
        ).send();

        updateToolbarForReader(false);
        readerShown = false;
    }

    final void showListContainer() {
        listContainer.setVisibility(View.VISIBLE);
    }

    final void hideReaderView() {
        readerPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Reader mode shows the full-story item and routes navigation back to the list. List mode
     * hides the item and routes navigation to the personal timeline, keeping whatever icon is
     * already set.
     */
    protected void updateToolbarForReader(boolean reader) {
        MenuItem readerMenu = getToolbar().getMenu().findItem(R.id.brick_full_story);
        if (reader) {
            readerMenu.setVisible(true);

            getToolbar().setNavigationIcon(R.drawable.ic_back_24dp);
            getToolbar().setNavigationOnClickListener(this::onBackToListClicked);
        } else {
            readerMenu.setVisible(false);

            getToolbar().setNavigationOnClickListener(this::onPersonalClicked);
        }
    }

    final void onBackToListClicked(View view) {
        hideReaderPanel();
    }

    final void onPersonalClicked(View view) {
        PersonalTimelineListActivity.start(this);
        finish();
    }

    final boolean isReaderShown() {
        return readerShown;
    }

    /**
     * Sends no extras, so the notification flag read in onCreate defaults to false.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TimelineDigestActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Simple brick recycler view adapter.
     * Creates image brick holders and no-image brick holders.
     */
    static class DigestAdapter extends RecyclerView.Adapter {

        /**
         * Holds its own reference to the array passed to setBricks. Rows with an image or video
         * use view type 1 and the rest use 0, and createStoryHolder maps each type to its holder.
         */
        final TimelineDigestActivity activity;
        private Brick[] bricks = new Brick[0];
        private final Activity hostActivity;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindStory((BaseStoryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStoryHolder(parent, viewType);
        }

        public DigestAdapter(TimelineDigestActivity activity, Activity hostActivity) {
            super();
            this.activity = activity;
            this.hostActivity = hostActivity;
        }

        public BaseStoryViewHolder createStoryHolder(ViewGroup parent, int viewType) {
            BaseStoryViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v;
            switch (viewType) {
                case 0:
                    v = TimelineDigestActivity.NoImageViewHolder.createView(inflater, parent);
                    holder = new TimelineDigestActivity.NoImageViewHolder(activity, hostActivity, activity.getApi(), v);
                    break;
                case 1:
                    v = TimelineDigestActivity.ImageViewHolder.createView(inflater, parent);
                    holder = new TimelineDigestActivity.ImageViewHolder(activity, hostActivity, activity.getApi(), v);
                    break;
                default:
                    // Only types 0 and 1 come from getItemViewType; any other value is rejected.
                    throw new IllegalArgumentException("Invalid view type");
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            Brick brick = bricks[position];
            if (brick.hasImage() || brick.hasVideo()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            return bricks.length;
        }

        public void bindStory(BaseStoryViewHolder holder, int position) {
            // Every row binds as the personal timeline type, whatever the digest contains.
            holder.bind(TimelineType.Personal, bricks[position], position);
        }

        public void setBricks(Brick[] bricks) {
            this.bricks = bricks;
            notifyDataSetChanged();
        }

        /**
         * No bounds check: callers must pass an index below getItemCount, or array access throws.
         */
        public Brick getBrickAt(int index) {
            return bricks[index];
        }
    }

    static class ImageViewHolder extends BaseImageStoryViewHolder {

        final TimelineDigestActivity activity;

        ImageViewHolder(TimelineDigestActivity activity, Activity hostActivity, LumiApi api, View v) {
            super(hostActivity, api, v);
            this.activity = activity;
        }

        /**
         * A tap casts the holder's activity to TimelineDigestActivity and opens the reader at this
         * row's position.
         */
        @Override
        protected void onItemClick(int position) {
            ((TimelineDigestActivity) getActivity()).goToPage(position);
        }
    }

    static class NoImageViewHolder extends BaseStoryViewHolder {

        final TimelineDigestActivity activity;

        NoImageViewHolder(TimelineDigestActivity activity, Activity hostActivity, LumiApi api, View v) {
            super(hostActivity, api, v);
            this.activity = activity;
        }

        /**
         * Same as the image holder: a tap opens the reader at this row's position.
         */
        @Override
        protected void onItemClick(int position) {
            ((TimelineDigestActivity) getActivity()).goToPage(position);
        }
    }
}
