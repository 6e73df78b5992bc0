/*
 * Shows one brick in a PageFragment inside the reader container, built either from a Brick in the
 * launching intent or from a short discover hash. onCreate reads the intent extras, records a
 * notification-open analytics event when one is present, wires the toolbar and attaches the
 * fragment. The fragment reports back through onBrickLoaded, which reveals the share and like
 * controls, and through runAction, which shows or hides the keep menu item. The span between
 * onResume and onPause is sent as a page-read event for the loaded brick. The static launch
 * helpers and createIntent set the same extra keys that onCreate reads.
 */
package done.lumi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.pageaction.DismissSyncDb;
import done.lumi.pageaction.SavedSyncDb;
import done.lumi.sharing.Sharing;
import done.lumi.swipe.ActionAdapter;
import done.lumi.swipe.PageFragment;
import done.lumi.swipe.SwipeableFragment;
import done.lumi.swipe.SwipeableItem;
import done.lumi.timeline.LikeSkip;
import done.lumi.usage.PageReadEvent;
import done.lumi.utils.TwitterUtils;
import done.lumi.utils.Views;

public class ReaderActivity extends LumiActivity implements ActionAdapter, PageFragment.BrickLoadedListener, SwipeableFragment.SwipeableFragmentAdapter {

    private PageFragment pageFragment;
    private long resumeTimeMillis;
    private boolean openedFromNotification; // true when the user taps a notification to open this activity
    private TimelineType timelineType;
    private int timelinePosition;

    /**
     * Interface callbacks left empty, so any call into them from the fragment does nothing on this
     * screen.
     */
    @Override public void dismissPage(boolean isLiked) {}
    @Override public void showLikesPanel() {}
    @Override public void pushItemNext(SwipeableItem item) {}
    @Override public void fetchNewContent() {}

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        setTitle("");

        Intent intent = getIntent();

        // A non-null fromNotificationType marks a launch from a notification; notificationValue
        // defaults to 1 when absent, and the event goes to both the primary and secondary
        // trackers.
        String fromNotificationType = intent.getStringExtra("fromNotificationType");
            if (fromNotificationType != null) {
                long notificationValue = intent.getLongExtra("notificationValue", 1L);
                Tracker[] trackers = new Tracker[] {
                        LumiApplication.getInstance().getTracker(),
                        LumiApplication.getInstance().getSecondaryTracker()
                };
                // Read by onBackPressed, which starts the parent activity before finishing only
                // when this flag is set.
                this.openedFromNotification = true;
                Analytics.eventTracker(trackers, Analytics.Category.Notifications, Analytics.Action.OpenNotification, fromNotificationType, notificationValue)
                        .send();
            }
        // After a launchForDiscoverHash start, timelineFrom is null and timelinePosition falls
        // back to 0; both are passed unchanged into the PageReadEvent in onPause.
        timelineType = (TimelineType)intent.getSerializableExtra("timelineFrom");
        timelinePosition = intent.getIntExtra("timelinePosition", 0);
        Brick brick = intent.getParcelableExtra("brick");

        Toolbar toolbar = (Toolbar) Views.findActivityViewById(this, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onNavigationClick(v);
            }
        });
        setupToolbarMenu(toolbar);

        // Only a fresh start creates the fragment; after recreation the fragment manager restores
        // the existing one into R.id.reader, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            if (brick != null) {
                // the activity was launched in the usual way: from a brick
                boolean usePageTitle = true;
                boolean isDeferred = true;
                pageFragment = PageFragment.create(brick, usePageTitle, isDeferred);
            }
            else {
                // the activity was launched with only a discover hash
                String discoverHash = getIntent().getStringExtra("shortDiscoverHash");
                // Fails fast, because with neither extra there is nothing to load.
                if (discoverHash == null) throw new IllegalStateException("Neither a brick nor a discover hash has been specified.");
                pageFragment = PageFragment.createForDiscoverHash(discoverHash);
            }
            FragmentManager fm = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.reader, pageFragment);
            ft.commit();
        }
        else {
            pageFragment = (PageFragment) getSupportFragmentManager().findFragmentById(R.id.reader);
        }

        // Runs on both paths, so a newly created and a restored fragment alike report to this
        // activity instance.
        pageFragment.setBrickLoadedListener(this);
        // The result is OK for every launch that gets this far, whatever the user then does.
        setResult(RESULT_OK);
    }

    final void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override protected void onResume() {
        super.onResume();
        // Start of the visible period that onPause turns into a read duration.
        this.resumeTimeMillis = System.currentTimeMillis();
        pageFragment.setActionAdapter(this);
    }

    @Override protected void onPause() {
        super.onPause();
        // Example: resumed at 10,000 ms and paused at 25,500 ms gives a resumePeriod of 15,500 ms.
        // No event is sent while the fragment reports no brick.
        long resumePeriod = System.currentTimeMillis() - this.resumeTimeMillis;
        Brick brick = this.pageFragment.getBrick();
        if (brick != null) {
            PageReadEvent pageReadEvent = new PageReadEvent(brick.getId(), timelineType, timelinePosition, resumePeriod);
            LumiApplication.getInstance().getEventAnalytics().track(pageReadEvent);
        }
    }

    @Override public void onBackPressed() {
        // The fragment gets first claim on back and returns true when it consumed it. Only
        // otherwise does the activity leave, first starting the declared parent when it was opened
        // from a notification; getParentActivityIntent is null when no parent is declared.
        if (!pageFragment.onBackPressed()) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null && openedFromNotification) {
                startActivity(upIntent);
            }
            finish();
        }
    }

    /**
     * A null action hides the keep item and clears its listener; a non-null action shows it and
     * makes each tap run that action.
     */
    @Override public void runAction(final Runnable action) {
        View toolbarUncast = Views.findActivityViewById(this, R.id.toolbar);
        Toolbar toolbar = (Toolbar) toolbarUncast;

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_keep);
        if (action == null) {
            menuItem.setVisible(false);
            menuItem.setOnMenuItemClickListener(null);
        }
        else {
            menuItem.setVisible(true);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override public boolean onMenuItemClick(MenuItem item) {
                    return runMenuItemAction(action, item);
                }
            });
        }
    }
    /**
     * Returning true marks the menu click as handled.
     */
    private static boolean runMenuItemAction(final Runnable action, MenuItem item) {
        action.run();
        return true;
    }

    /**
     * Inflates the reading menu and wires the skip item here; the keep item is wired later through
     * runAction. Throws when the application has no saved or dismiss sync database.
     */
    private void setupToolbarMenu(final Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_reading_actions);
        LumiApplication lumiApp = LumiApplication.getInstance();
        SavedSyncDb saved = lumiApp.getSavedSyncDb();
        DismissSyncDb dismissSyncDb = lumiApp.getDismissSyncDb();
        if (saved == null || dismissSyncDb == null) throw new IllegalStateException();
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_skip);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                return dismissCurrentPage(toolbar, item);
            }
        });
    }
    /**
     * Skip reloads the current brick in three steps: a blank page, then the brick URL, then the
     * original view, after which the skip item is hidden. With no brick loaded the tap still
     * counts as handled but changes nothing.
     */
    private boolean dismissCurrentPage(Toolbar toolbar, MenuItem item) {
        final Brick realBrick = this.pageFragment.getBrick();
        if (realBrick != null) {
            this.pageFragment.loadBlankPage();
            this.pageFragment.loadBrickUrl(realBrick);
            this.pageFragment.viewOriginal();
            hideMenuAfterAction(toolbar, item);
        }
        return true;
    }
    private void hideMenuAfterAction(Toolbar toolbar, MenuItem item) {
        // Closes any open menu and hides the tapped item so it stays hidden for this page.
        toolbar.getMenu().close();
        item.setVisible(false);
    }

    public static void launchForResult(Activity launchingActivity, Brick brick, TimelineType timelineType, Integer timelinePosition) {
        // Request code 0; the ReadCard event is sent right after the start request.
        launchingActivity.startActivityForResult(createIntent(launchingActivity, brick, timelineType, timelinePosition), 0);
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Card, Analytics.Action.ReadCard)
                .send();
    }

    /**
     * Starts without a result and without brick or timeline extras, so onCreate takes the
     * discover-hash branch.
     */
    public static void launchForDiscoverHash(Activity launchingActivity, String shortDiscoverHash) {
        Intent intent = new Intent(launchingActivity, ReaderActivity.class);
        intent.putExtra("shortDiscoverHash", shortDiscoverHash);
        launchingActivity.startActivity(intent);
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Card, Analytics.Action.ReadCard)
                .send();
    }

    public static Intent createIntent(Context context, Brick brick, TimelineType timelineType, Integer position) {
        Intent intent = new Intent(context, ReaderActivity.class);
        // These keys must match the ones onCreate reads back.
        intent.putExtra("brick", brick);
        intent.putExtra("timelineFrom", timelineType);
        intent.putExtra("timelinePosition", position);
        return intent;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returned result is handed to TwitterUtils along with its request and result codes.
        TwitterUtils.onShareResult(requestCode, resultCode);
    }

    /**
     * Called by the fragment once its brick is loaded; binds share and like to that brick and only
     * then shows the share container.
     */
    @Override public void onBrickLoaded(final Brick brick) {
        View shareContainer = Views.findActivityViewById(this, R.id.reader_share_container);

        View shareButton = Views.findActivityViewById(this, R.id.reader_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                shareBrick(brick, v);
            }
        });

        final FloatingActionButton likeButton = (FloatingActionButton)Views.findActivityViewById(this, R.id.like_button_normal);
        final TransitionDrawable likeButtonDrawable = (TransitionDrawable)likeButton.getDrawable();
        // The drawable is reset first so a repeat call starts from the unliked layer; an
        // already-liked brick jumps straight to the liked layer with a 0 ms transition.
        likeButtonDrawable.resetTransition();
        if (LikeSkip.isLiked(brick)) {
            likeButtonDrawable.startTransition(0);
        }
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                toggleLike(brick, likeButtonDrawable, v);
            }
        });

        shareContainer.setVisibility(View.VISIBLE);
    }

    private void shareBrick(Brick brick, View view) {
        String tag = "reader";
        Sharing.shareBrick(this, brick, tag);
    }

    /**
     * Takes LikeSkip.isLiked as the current state, animates the drawable over 100 ms, updates the
     * like through the API and sends a matching analytics event with value 1.
     */
    final void toggleLike(Brick brick, TransitionDrawable likeDrawable, View v) {
        Tracker tracker = LumiApplication.getInstance().getTracker();
        if (LikeSkip.isLiked(brick)) {
            likeDrawable.reverseTransition(100);
            LikeSkip.unlike(getApi(), brick);
            Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.Unlike, "unlike from reader activity", 1L)
                    .send();
        }
        else {
            likeDrawable.startTransition(100);
            // The toast appears only if LikeSkip runs this callback.
            LikeSkip.like(getApi(), null, brick, new Runnable() {
                @Override public void run() {
                    showLikeToast();
                }
            });
            Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.Like, "like from reader activity", 1L)
                    .send();
        }
    }

    final void showLikeToast() {
        Toast.makeText(this, R.string.brick_liked_message, Toast.LENGTH_SHORT).show();
    }

}
