/*
 * Shows a swipe-to-refresh list of bricks and a slide-up reader panel whose ViewPager pages
 * through the same shared Timeline, so both views index bricks identically. A TimelineController
 * loads pages, and two listeners react to it: the adapter's fills or extends the timeline and
 * notifies the list and pager adapters, while the activity's stops the spinner and reports errors.
 * Tapping a card calls openStory, which moves the pager, makes that brick current and slides the
 * reader in; each change of current brick posts the previous brick's read time. Swiping a card
 * skips it and removes it from the timeline, with a snackbar that can undo the skip. Subclasses
 * supply the loading rules through createCustomiser, which onCreate calls once before the timeline
 * exists.
 */
package done.lumi.timeline;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.LumiActivity;
import done.lumi.activity.SettingsActivity;
import done.lumi.activity.WebPageActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.requests.BricksRequest.BricksResult;
import done.lumi.fragment.bricklist.BrickListCustomiser;
import done.lumi.layout.ImprovedSwipeRefreshLayout;
import done.lumi.layout.LayoutUtils;
import done.lumi.preferences.LumiPreferences;
import done.lumi.sharing.Inviting;
import done.lumi.sharing.Sharing;
import done.lumi.swipe.ActionAdapter;
import done.lumi.swipe.CarouselViewPager;
import done.lumi.swipe.PageFragment;
import done.lumi.utils.Resources;
import done.lumi.utils.TimeMeasurer;
import done.lumi.utils.Views;
import done.lumi.view.RecyclerViewWithEmpty;

import fr.nicolaspomepuy.apprate.AppRate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses only need to provide createCustomiser; the package-visible fields are read directly
 * by the nested swipe callback, adapter and view holders, so any change to timeline must be
 * followed by notifying both adapter and pagerAdapter.
 */
abstract class TimelineListActivity extends LumiActivity {

    private static final String TAG = "TimelineListActivity";

    /**
     * The one list behind both the RecyclerView adapter and the pager adapter, so an index here is
     * the same position in both views.
     */
    Timeline timeline;

    /**
     * Measures how long currentBrick has been shown; restarted on every setCurrentBrick call and
     * paused and resumed with the activity lifecycle.
     */
    private final TimeMeasurer readTimer = new TimeMeasurer();
    /**
     * Created in onCreate with two listeners (this activity's and the adapter's) and cleared in
     * onDestroy.
     */
    private TimelineController controller;
    ImprovedSwipeRefreshLayout swipeRefresh;
    RecyclerViewWithEmpty recyclerView;

    // The story viewer below
    CarouselViewPager.TimelineSlidePagerAdapter pagerAdapter;
    ViewPager mViewPager; // swipe right-left for story switching
    private FloatingActionButton likeFab, shareFab;
    private View readerPanel;
    TimelineListActivity.TimelineAdapter adapter;

    // The activity toolbar
    private Toolbar mToolbar;
    /**
     * Set only at the end of openStory and closeStory; it decides back handling, the share target
     * and whether pager swipes are logged.
     */
    private boolean readingStory; // are we currently reading a story?
    /**
     * The brick whose read time is being measured; null while the list is shown.
     */
    private Brick currentBrick; // which story is now visible?

    private boolean hasFirstChild;
    private View firstChildView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before every findActivityViewById lookup below, since they search this layout.
        setContentView(R.layout.timeline_list);

        // Set up the toolbar
        mToolbar = (Toolbar) Views.findActivityViewById(this, R.id.main_activity_toolbar);
        // No navigation icon in list mode; updateToolbarForReading adds the back arrow only while
        // reading.
        mToolbar.setNavigationIcon(null);
        mToolbar.inflateMenu(R.menu.menu_timeline);
        Menu toolbarMenu = mToolbar.getMenu();
        toolbarMenu.findItem(R.id.action_open_dashboard).setOnMenuItemClickListener(this::openDashboard);
        toolbarMenu.findItem(R.id.action_open_digest).setOnMenuItemClickListener(this::openDigest);
        toolbarMenu.findItem(R.id.action_settings).setOnMenuItemClickListener(this::openSettings);
        toolbarMenu.findItem(R.id.action_invite_friends).setOnMenuItemClickListener(this::inviteFriends);
        toolbarMenu.findItem(R.id.action_share).setOnMenuItemClickListener(this::shareCurrentBrick);

        recyclerView = (RecyclerViewWithEmpty) Views.findActivityViewById(this, R.id.story_list);

        View emptyView = Views.findActivityViewById(this, R.id.empty_state_view);
        // The loading text shows while the first page is fetched; the retry button stays hidden
        // until an error with an empty timeline.
        showEmptyState(R.string.story_activity_loading, false);

        // The customiser's timeline type fixes the Timeline for the activity's lifetime, and the
        // same customiser drives the controller below.
        BrickListCustomiser customiser = createCustomiser(); // classes extending TimelineListActivity provide their own customiser
        timeline = new Timeline(customiser.getTimelineType());
        recyclerView.setEmptyView(emptyView);

        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerLayoutManager);

        // The below is the story view container when reading a single story
        likeFab = (FloatingActionButton) Views.findActivityViewById(this, R.id.story_like_fab);
        shareFab = (FloatingActionButton) Views.findActivityViewById(this, R.id.story_share_fab);
        shareFab.setOnClickListener(this::shareStory);

        readerPanel = Views.findActivityViewById(this, R.id.story_viewer_panel);

        // Built over the same timeline object as the list, so no copying is needed when bricks are
        // added or removed.
        pagerAdapter = new CarouselViewPager.TimelineSlidePagerAdapter(getSupportFragmentManager(), timeline);
        mViewPager = (ViewPager) Views.findActivityViewById(this, R.id.story_pager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Making the brick current also posts the read time of the previous one. Swipe
                // analytics are sent only while reading; the jump made by openStory happens before
                // readingStory is set and so is not counted.
                Brick brick = timeline.get(mViewPager.getCurrentItem());
                setCurrentBrick(brick);
                if (isReadingStory()) {
                    Tracker t = LumiApplication.getInstance().getTracker();
                    Analytics.eventTracker(t, Analytics.Category.Reader, Analytics.Action.Swipe, "", 1L).send();
                }

            }
        });

        // Listen for pages being loaded
        controller = new TimelineController(customiser);
        controller.addListener(new TimelineController.SimpleListener() {
            @Override
            public void onFirstPageLoaded(BricksResult result) {
                // Each controller outcome clears the spinner, whether it was started by onCreate,
                // a pull, a retry or maybeLoadMore.
                swipeRefresh.setRefreshing(false);
                // Only a network result updates the last-loaded date; a cached first page leaves
                // it unchanged.
                if (!result.isFromCache()) {
                    LumiPreferences.forContext(TimelineListActivity.this).saveLastLoadedPersonalRecsDate();
                }
            }

            @Override
            public void onError(VolleyError error, boolean isFirstPage) {
                swipeRefresh.setRefreshing(false);
                // A first-page failure gets no toast: with an empty timeline the empty state below
                // explains it, and with bricks already shown the stale list is left as it is.
                if (!isFirstPage) {
                    Toast.makeText(TimelineListActivity.this, getString(R.string.report_network_error), Toast.LENGTH_SHORT).show();
                }
                if (timeline.isEmpty()) {
                    showEmptyState(R.string.report_network_error, true);
                }
            }

            @Override
            public void onNextPageLoaded(BricksResult result) {
                swipeRefresh.setRefreshing(false);
            }
        });

        // The listeners above read swipeRefresh, but they can only run after loadFirstPage at the
        // end of onCreate, by which point this field is set.
        swipeRefresh = (ImprovedSwipeRefreshLayout) Views.findActivityViewById(this, R.id.story_list_refresher);
        int lumiColor = Resources.getColor2(this, R.color.lumi_color), blueColor = Resources.getColor2(this, R.color.lumi_blue_color);
        int currentBlueColor = Resources.getColor2(this, R.color.lumi_current_blue_color), redColor = Resources.getColor2(this, R.color.lumi_red_color);
        swipeRefresh.setColorSchemeColors(lumiColor, blueColor, currentBlueColor, redColor);
        swipeRefresh.setOnRefreshListener(this::onPullToRefresh);
        swipeRefresh.setRefreshing(true); // because we are about to load the first page

        // Create the recycler view adapter, hook it up and load the first page
        adapter = new TimelineListActivity.TimelineAdapter(this, this, controller);
        recyclerView.setAdapter(adapter);

        // now listen for swipe gestures in the RecyclerView.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new TimelineListActivity.SwipeCallback(this));
        // Dragging is off and only horizontal swipes are enabled; see
        // TimelineListActivity.SwipeCallback.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Called last so that all views, adapters and listeners are wired before any result can
        // arrive.
        controller.loadFirstPage();
    }

    /**
     * Each toolbar menu handler returns true so the click counts as consumed.
     */
    final boolean openDashboard(MenuItem menuItem) {
        TimelineDashboardActivity.start(this);
        return true;
    }

    final boolean openDigest(MenuItem menuItem) {
        TimelineDigestActivity.start(this);
        return true;
    }

    final boolean openSettings(MenuItem menuItem) {
        SettingsActivity.start(this);
        return true;
    }

    final boolean inviteFriends(MenuItem menuItem) {
        Analytics.Category category = Analytics.Category.Social;
        Inviting.sendInviteChooser(this, category);
        return true;
    }

    final boolean shareCurrentBrick(MenuItem menuItem) {
        // In list mode no brick is passed, so the feedback is not tied to a story.
        Brick brick = isReadingStory() ? timeline.get(mViewPager.getCurrentItem()) : null;
        Sharing.sendFeedback(this, brick);
        return true;
    }

    final void shareStory(View view) {
        // Uses the pager's current item, which is the brick shown in the reader.
        Brick brick = timeline.get(mViewPager.getCurrentItem());
        Sharing.shareBrick(this, brick, "share from story");
    }

    /**
     * The pull gesture shows the spinner on its own, unlike onRetryClicked which turns it on by
     * hand before the same refresh.
     */
    final void onPullToRefresh() {
        Tracker t = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(t, Analytics.Category.List, Analytics.Action.PullToRefresh).send();
        refreshBricks();
    }

    /**
     * For use inside classes extending the TimelineListActivity
     */
    protected final Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Shared by the initial load, refreshes and first-page errors; INVISIBLE rather than GONE
     * keeps the button's space in the layout.
     */
    final void showEmptyState(int message, boolean showRetryButton) {
        TextView emptyText = (TextView) Views.findActivityViewById(this, R.id.story_list_empty_text);
        emptyText.setText(message);

        Button retryButton = (Button) Views.findActivityViewById(this, R.id.story_list_retry_button);
        if (showRetryButton) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(this::onRetryClicked);
        } else {
            retryButton.setVisibility(View.INVISIBLE);
        }
    }

    final void onRetryClicked(View view) {
        swipeRefresh.setRefreshing(true);
        refreshBricks();
    }

    /**
     * Asks for the first page again; the adapter's listener replaces the list only when it is
     * empty or its first brick differs from the new result.
     */
    final void refreshBricks() {
        // At the same time that we refresh Bricks, show app review dialog if necessary
        LumiApplication lumi = LumiApplication.getInstance();
        AppRate ar = lumi.getAppRate();
        // getAppRate may return null, in which case the review prompt is skipped.
        if (ar != null && ar.shouldShow()) {
            Log.d(TAG, "AppRate should show");
            ar.show(this);
        }

        controller.loadFirstPage();
        showEmptyState(R.string.story_activity_loading, false);

        // Records whether the list was scrolled to the top, along with its first child at that
        // moment.
        if (LayoutUtils.isAtTop(recyclerView)) {
            hasFirstChild = true;
            firstChildView = recyclerView.getChildAt(0);
        } else {
            hasFirstChild = false;
            firstChildView = null;
        }
    }

    /**
     * Ends the previous brick's read session and starts one for the new brick. Example: if brick A
     * was shown for 12 s before the pager moves to B, a "read" action for A is posted with about
     * 12000 ms and the current time, then the timer restarts for B.
     */
    final void setCurrentBrick(Brick brick) {
        // First finish up the work with previous brick
        if (currentBrick != null) {
            long ms = readTimer.getElapsedMillis();
            long endMillis = System.currentTimeMillis();
            LumiApplication app = LumiApplication.getInstance();
            LumiApi api = app.createApi();
            // The result is ignored on success and only logged on failure, so a lost read time
            // does not interrupt the reader.
            api.postBrickAction(currentBrick, "read", endMillis, ms, TimelineListActivity::onReadDurationSent, TimelineListActivity::onReadDurationError);
        }

        // Now handle the current brick
        currentBrick = brick;
        readTimer.start();

        if (brick != null) {
            // Set like fab drawable and click listener initially
            TransitionDrawable likeDrawable = (TransitionDrawable) likeFab.getDrawable();
            // Resetting first and then jumping the transition with 0 ms shows the new brick's like
            // state at once, rather than the state left over from the previous brick.
            likeDrawable.resetTransition();
            if (LikeSkip.isLiked(brick)) {
                likeDrawable.startTransition(0); // initially this button is pressed according to brick
            }
            // The listener captures this brick and drawable, and it is replaced each time the
            // current brick changes.
            likeFab.setOnClickListener(v -> toggleLike(brick, likeDrawable, v));

            // Set toolbar menu item for opening the story in a browser
            MenuItem launchViewer = getToolbar().getMenu().findItem(R.id.action_open_brick_viewer);
            // Binds the open-in-viewer item to this brick; updateToolbarForReading makes it
            // visible only in reading mode.
            launchViewer.setOnMenuItemClickListener(item -> onOpenBrickClicked(brick, item));

            PageFragment frag = pagerAdapter.getPrimaryFragment();
            if (frag != null) {
                frag.setActionAdapter((ActionAdapter) null);
            }

            // see if we need to load more elements
            int pos = timeline.indexOf(brick);
            if (pos >= 0) {
                maybeLoadMore(pos);
            }
        }
    }

    /**
     * Success needs no handling; only failures are logged.
     */
    static void onReadDurationSent(Boolean success) {
    }

    static void onReadDurationError(VolleyError error) {
        Log.w(TAG, "Cannot send read duration.", error);
    }

    final void toggleLike(Brick brick, TransitionDrawable likeDrawable, View v) {
        Tracker tracker = LumiApplication.getInstance().getTracker();
        // The like state is read from LikeSkip, not from the drawable, and the drawable animates
        // over 100 ms in the matching direction.
        if (LikeSkip.isLiked(brick)) {
            likeDrawable.reverseTransition(100);
            LikeSkip.unlike(getApi(), brick);

            Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.Unlike, "unlike from story", 1L).send();
        } else {
            likeDrawable.startTransition(100);
            // Only the like request gets an error callback, which shows a network toast.
            LikeSkip.like(getApi(), timeline.getType(), brick, this::showErrorToast);

            Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.Like, "like from story", 1L).send();
        }
    }

    final void showErrorToast() {
        Toast.makeText(this, R.string.report_network_error, Toast.LENGTH_SHORT).show();
    }

    final boolean onOpenBrickClicked(Brick brick, MenuItem item) {
        // Returns true so the menu click counts as consumed.
        openLink(brick.getUrl());
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume keeps the read time to the periods when the
        // activity is in the foreground.
        readTimer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        readTimer.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both listeners so a page that arrives after destruction does not touch views or
        // adapters that are gone.
        controller.unregisterAll();
    }

    @Override
    public void onBackPressed() {
        // In reading mode the visible page fragment gets the first chance to handle back; only if
        // it declines, or there is none, does the reader close. In list mode the default behaviour
        // applies.
        if (isReadingStory()) {
            PageFragment fragment = pagerAdapter.getPrimaryFragment();

            // First allow the fragment to handle back itself
            if (fragment == null || !fragment.onBackPressed()) {
                // The fragment didn't handle it
                closeStory();
            }
        } else {
            super.onBackPressed();
        }
    }

    /* Opens the reading mode */
    void openStory(int idx) {
        int initialCurrentItem = mViewPager.getCurrentItem();
        // Jumps without animation so the reader opens directly on the tapped brick.
        mViewPager.setCurrentItem(idx, false);

        // If the current item didn't change, we still need to refresh
        if (initialCurrentItem == idx) {
            // Example: tapping card 3 while the pager is already on 3 fires no page change, so the
            // brick is made current here instead.
            Brick brick = timeline.get(mViewPager.getCurrentItem());
            setCurrentBrick(brick);
        }

        Window window = getWindow();
        View decor = window.getDecorView();
        // The window height is the off-screen offset from which the reader panel slides up.
        int decorHeight = decor.getHeight();

        // Slide the reader panel in
        readerPanel.setTranslationY(decorHeight);
        // Over 250 ms the panel becomes visible at the start and the list is hidden at the end, so
        // the list stays visible until it is fully covered.
        readerPanel.animate()
                .translationY(0)
                .setDuration(250)
                .withStartAction(this::showReaderPanel)
                .withEndAction(this::hideList)
                .start();

        // Track GA event
        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(tracker, Analytics.Category.List, Analytics.Action.ReadCard, "", 1L).send();

        updateToolbarForReading(true);

        // Set only after the pager jump above, so that jump is not logged as a reader swipe.
        readingStory = true;
    }

    final void showReaderPanel() {
        readerPanel.setVisibility(View.VISIBLE);
    }

    final void hideList() {
        swipeRefresh.setVisibility(View.INVISIBLE);
    }

    /* Closes the reading mode */
    void closeStory() {
        Window window = getWindow();
        View decor = window.getDecorView();
        int decorHeight = decor.getHeight();

        // Slide the reader panel out
        readerPanel.setTranslationY(0);
        // The mirror of openStory: the list becomes visible at the start and the panel is hidden
        // once it has slid below the screen.
        readerPanel.animate()
                .translationY(decorHeight)
                .setDuration(250)
                .withStartAction(this::showList)
                .withEndAction(this::hideReaderPanel)
                .start();

        // Brings the list to the last story read and rebinds about ten cards on either side so
        // they redraw from current brick state.
        recyclerView.smoothScrollToPosition(mViewPager.getCurrentItem());
        notifyNearbyItems(mViewPager.getCurrentItem());
        // Passing null posts the last story's read time and leaves no brick current.
        setCurrentBrick(null);

        // Track GA event
        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(tracker, Analytics.Category.List, Analytics.Action.BackToList, "", 1L).send();

        updateToolbarForReading(false);

        readingStory = false;
    }

    final void showList() {
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    final void hideReaderPanel() {
        readerPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Protected so subclasses can adjust the toolbar further; it swaps the viewer and dashboard
     * items and toggles the back arrow, whose click closes the story.
     */
    protected void updateToolbarForReading(boolean reading) {
        Menu toolbarMenu = getToolbar().getMenu();
        MenuItem launchViewer = getToolbar().getMenu().findItem(R.id.action_open_brick_viewer);
        MenuItem openDashboard = toolbarMenu.findItem(R.id.action_open_dashboard);

        if (reading) {
            launchViewer.setVisible(true);
            openDashboard.setVisible(false);

            getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            getToolbar().setNavigationOnClickListener(this::onNavigationClicked);

        } else {
            launchViewer.setVisible(false);
            openDashboard.setVisible(true);

            getToolbar().setNavigationIcon(null);
            getToolbar().setNavigationOnClickListener(null);
        }

    }

    final void onNavigationClicked(View view) {
        closeStory();
    }

    final boolean isReadingStory() {
        return readingStory;
    }

    /**
     * A preference chooses between an external ACTION_VIEW intent and the in-app WebPageActivity
     * with the url extra; nothing starts if the activity is no longer alive.
     */
    private void openLink(String url) {
        // Open either in Web page in client or in browser?
        LumiPreferences prefs = LumiPreferences.forContext(this);
        boolean shouldUseBrowser = prefs.isOpenInBrowser();

        if (LayoutUtils.isActivityAlive(this)) {
            if (shouldUseBrowser) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, WebPageActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }

            // Set the transition animation
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        }
    }

    /**
     * Rebinds items from current-10 up to, but not including, the upper bound. Example: current 3
     * in a 50-brick timeline gives min 0 and max 13, so items 0 to 12 are notified.
     */
    final void notifyNearbyItems(int current) {
        int min = Math.max(0, current - 10);
        int max = Math.min(timeline.size() - 1, current + 10);
        for (int i = min; i < max; i++) {
            adapter.notifyItemChanged(i);
        }
    }

    final void maybeLoadMore(int position) {
        final int loadOffset = 4;
        // Loading starts once position passes size minus 4. Example: with 20 bricks, positions 17
        // to 19 qualify. Because of short-circuiting, loadNextPage is only called near the end,
        // and the spinner appears only when it returns true.
        if (position > timeline.size() - loadOffset && controller.loadNextPage()) {
            swipeRefresh.setRefreshing(true);
        }
    }

    /**
     * Called once from onCreate, before the timeline and controller exist.
     */
    protected abstract BrickListCustomiser createCustomiser();

    static class SwipeCallback extends ItemTouchHelper.SimpleCallback {
        final TimelineListActivity activity;

        SwipeCallback(final TimelineListActivity activity) {
            // No drag directions, and 12 is ItemTouchHelper.LEFT (4) plus RIGHT (8), so a swipe
            // either way counts as a skip.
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
            // The position and brick are captured before removal so the snackbar's undo can put
            // the same brick back at the same index.
            final int pos = viewHolder.getAdapterPosition();
            final Brick brick = activity.timeline.get(pos);
            // The skip is sent to the API with a toast on failure, while the card is removed
            // locally at once.
            LikeSkip.skip(activity.getApi(), activity.timeline.getType(), brick, this::showSwipeError);

            // remove from adapter
            activity.timeline.remove(pos);
            activity.adapter.notifyItemRemoved(pos);
            activity.notifyNearbyItems(pos);
            // The pager shares the timeline, so it must also be told about the removal.
            activity.pagerAdapter.notifyDataSetChanged();

            // refresh bricks if empty
            if (activity.timeline.isEmpty()) {
                // show progress indicator in SwipeRefresh
                activity.swipeRefresh.setRefreshing(true);
                // Swiping away the last card starts a fresh first-page load, and the adapter's
                // listener then refills the empty timeline.
                activity.refreshBricks();
            }

            // Let's track this with GA
            Tracker tracker = LumiApplication.getInstance().getTracker();
            Analytics.eventTracker(tracker, Analytics.Category.List, Analytics.Action.Skip, "skip from list card", 1L).send();

            Snackbar snack = Snackbar.make(activity.recyclerView, R.string.swipelist_feedback_skip, Snackbar.LENGTH_SHORT)
                    .setActionTextColor(Resources.getViewColor(activity.recyclerView,
                            R.color.approw_green_unpressed_color))
                    .setAction(R.string.swipelist_feedback_skip_button, v -> undoSkip(pos, brick, tracker, v));

            // Recolours the Snackbar's own text view, found through the support library's
            // snackbar_text id.
            TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Resources.getColor2(activity, R.color.white));
            snack.show();
        }

        final void showSwipeError() {
            Toast.makeText(activity, R.string.report_network_error, Toast.LENGTH_SHORT).show();
        }

        final void undoSkip(final int pos, final Brick brick, final Tracker tracker,
                                        final View v) {
            // Uses the index captured at swipe time, then notifies the list, neighbouring items
            // and pager just as removal does.
            activity.timeline.add(pos, brick);
            activity.adapter.notifyItemInserted(pos);
            activity.notifyNearbyItems(pos);
            activity.pagerAdapter.notifyDataSetChanged();
            // Only the local skipped state is cleared here; no API call is made.
            LikeSkip.unskip(brick);

            // Let's track this with GA
            Analytics.eventTracker(tracker, Analytics.Category.List, Analytics.Action.Unskip, "unskip from list card", 1L).send();
        }

        @Override
        public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX,
                final float dY, final int actionState, final boolean isCurrentlyActive) {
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
            super.onSelectedChanged(viewHolder, actionState);
            // Refresh is re-enabled as soon as the state leaves swiping, so a horizontal swipe
            // cannot also start a pull-to-refresh.
            final boolean swipeRefreshEnabled = actionState != ItemTouchHelper.ACTION_STATE_SWIPE;
            activity.swipeRefresh.setEnabled(swipeRefreshEnabled);
        }
    }

    /**
     * Card holder for bricks with an image or video; tapping it opens the reader at that adapter
     * position.
     */
    static class ImageViewHolder extends BaseImageStoryViewHolder {
        final TimelineListActivity timelineActivity;

        ImageViewHolder(
                final TimelineListActivity timelineActivity,
                final TimelineListActivity activity, final LumiApi api, final View view) {
            super(activity, api, view);
            this.timelineActivity = timelineActivity;
        }

        @Override
        protected void onItemClick(final int position) {
            // The holder's activity is cast back to this class to reach openStory.
            final TimelineListActivity act = (TimelineListActivity) getActivity();
            act.openStory(position);
        }
    }

    /**
     * Renders timeline directly, so getItemCount and positions follow it. The constructor
     * registers the listener that writes every loaded page into timeline.
     */
    static class TimelineAdapter extends RecyclerView.Adapter {
        private final TimelineController controller;
        private final TimelineListActivity activity;
        final TimelineListActivity timelineActivity;

        TimelineAdapter(
                final TimelineListActivity timelineActivity,
                final TimelineListActivity activity, final TimelineController controller) {
            super();
            this.timelineActivity = timelineActivity;
            this.activity = activity;
            this.controller = controller;

            this.controller.addListener(new TimelineController.SimpleListener() {
                @Override
                public void onFirstPageLoaded(final BricksResult result) {
                    // Skipped bricks are dropped so a card the user swiped away does not return.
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
                        final Tracker tracker = application.getTracker();
                        Analytics.eventTracker(tracker, Analytics.Category.List, Analytics.Action.NewStoriesFetched, "", 1L).send();
                    }
                }

                @Override
                public void onNextPageLoaded(final BricksResult result) {
                    // The old size is taken before appending so the inserted range starts there.
                    // Example: 20 bricks plus 8 valid ones notifies positions 20 to 27.
                    final int previousSize = timelineActivity.timeline.size();

                    final Brick[] validBricks = filterSkipped(result.getBricks());
                    timelineActivity.timeline.addAll(Arrays.asList(validBricks));
                    notifyItemRangeInserted(previousSize, validBricks.length);
                    timelineActivity.pagerAdapter.notifyDataSetChanged();

                    final LumiApplication application = LumiApplication.getInstance();
                    final Tracker tracker = application.getTracker();
                    Analytics.eventTracker(tracker, Analytics.Category.List, Analytics.Action.FetchOldStories, "", 1L).send();
                }
            });
        }

        // Filter out the skipped bricks from the result.
        final Brick[] filterSkipped(final Brick... bricks) {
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
            // View types come from getItemViewType: 0 is a card without media and 1 is a card with
            // an image or video.
            switch (viewType) {
                case 0: {
                    view = TimelineListActivity.NoImageViewHolder.createView(inflater, parent);
                    return new TimelineListActivity.NoImageViewHolder(timelineActivity, activity, timelineActivity.getApi(), view);
                }
                case 1: {
                    view = TimelineListActivity.ImageViewHolder.createView(inflater, parent);
                    return new TimelineListActivity.ImageViewHolder(timelineActivity, activity, timelineActivity.getApi(), view);
                }
                default:
                    throw new IllegalArgumentException("Invalid view type");
            }
        }

        @Override
        public int getItemViewType(final int position) {
            // We use the view type to make a logical split between brick types.
            final Brick brick = timelineActivity.timeline.get(position);
            // A brick with neither image nor video gets type 0, and any other brick gets type 1.
            return !brick.hasImage() && !brick.hasVideo() ? 0 : 1;
        }

        public void bindStoryViewHolder(final BaseStoryViewHolder holder, final int position) {
            final Brick brick = timelineActivity.timeline.get(position);
            holder.bind(timelineActivity.timeline.getType(), brick, position);
            // Binding a card near the end of the list triggers the next page load while scrolling.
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

    /**
     * Card holder for bricks without image or video; tapping it also opens the reader at that
     * position.
     */
    static class NoImageViewHolder extends BaseStoryViewHolder {
        final TimelineListActivity timelineActivity;

        NoImageViewHolder(
                final TimelineListActivity timelineActivity,
                final TimelineListActivity activity,
                final LumiApi api,
                final View view) {
            super(activity, api, view);
            this.timelineActivity = timelineActivity;
        }

        @Override
        protected void onItemClick(final int position) {
            final TimelineListActivity act = (TimelineListActivity) getActivity();
            act.openStory(position);
        }
    }
}
