package done.lumi.activity.swipe;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import done.lumi.R;
import done.lumi.activity.BurgerHelper;
import done.lumi.activity.DrawerHelper;
import done.lumi.activity.LumiActivity;
import done.lumi.api.data.Brick;
import done.lumi.fragment.NotificationsFragment;
import done.lumi.fragment.bricklist.BrickListCustomiser;
import done.lumi.preferences.LumiPreferences;
import done.lumi.slidingpanel.SlidingUpPanelFragment;
import done.lumi.swipe.ActionAdapter;
import done.lumi.swipe.StackView;
import done.lumi.swipe.SwipeReaderAdapter;
import done.lumi.swipe.SwipeableFragment;
import done.lumi.swipe.SwipeableItem;
import done.lumi.timeline.LikeSkip;
import done.lumi.timeline.Timeline;
import done.lumi.utils.Views;

/**
 * A timeline as a stack of cards: a swipe right likes the top card, a swipe left skips it. Under
 * the stack sits the panel with the card's likes, comments and the undo bar; the navigation
 * drawer is on the left and the notifications drawer on the right.
 */
public abstract class SwipeContainerActivity extends LumiActivity implements SwipeableFragment.SwipeableFragmentAdapter,
        ActionAdapter, NotificationsFragment.NotificationsFragmentActivityAdapter, StackView.OnPageChangeListener<SwipeableItem> {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private DrawerHelper drawerHelper;
    private BurgerHelper burgerHelper;
    private InAppNotificationHelper notificationHelper;
    private SlidingUpPanelFragment panelFragment;
    private StackView<SwipeableItem> stackView;
    private SwipeReaderAdapter adapter;
    private Timeline timeline;
    // The card of the last skip, which the undo bar can bring back.
    private SwipeableItem lastSkipped;

    /** The source of the cards. */
    protected abstract BrickListCustomiser createCustomiser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_container);

        toolbar = Views.findById(this, R.id.toolbar);
        toolbar.inflateMenu(R.menu.toolbar_swipe_menu);
        drawerLayout = Views.findById(this, R.id.drawer_layout);
        drawerHelper = new DrawerHelper(drawerLayout, Views.<NavigationView>findById(this, R.id.navigation_view));
        burgerHelper = new BurgerHelper(this, getApi(), drawerHelper);
        burgerHelper.setupToolbar(toolbar);
        notificationHelper = new InAppNotificationHelper(this, drawerHelper, R.id.notification_drawer, R.id.right_pane_frame);
        notificationHelper.onCreate();

        panelFragment = (SlidingUpPanelFragment) getFragmentManager().findFragmentById(R.id.slide_up_panel_fragment);
        panelFragment.onPanelSlide(Views.<SlidingUpPanelLayout>findById(this, R.id.sliding_layout));

        BrickListCustomiser customiser = createCustomiser();
        timeline = new Timeline(customiser.getTimelineType());
        adapter = new SwipeReaderAdapter(getSupportFragmentManager(), this, this, customiser);
        stackView = Views.findById(this, R.id.stackview);
        stackView.setOnPageChangeListener(this);
        // The stack binds its cards and starts loading once it is attached to the window.
        stackView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        burgerHelper.attachToolbar(toolbar);
        notificationHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        notificationHelper.onPause();
    }

    @Override
    public void onBackPressed() {
        SwipeableFragment fragment = adapter.getCurrentFragment();
        if (drawerHelper.isDrawerOpen()) {
            drawerHelper.closeDrawer();
        } else if (Views.<SlidingUpPanelLayout>findById(this, R.id.sliding_layout).getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            panelFragment.onBackPressed();
        } else if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** Results of screens a card started (sign-ins, invites, find friends) go to the top card. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SwipeableFragment fragment = adapter.getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Puts the brick of a comment notification on top of the stack. */
    protected void openCommentNotification(Intent intent) {
        Brick brick = intent.getBundleExtra("brick").getParcelable("brick");
        adapter.addItem(new SwipeableItem(SwipeableItem.BRICK, timeline.getType(), brick));
    }

    @Override
    public void onPageChanged(StackView.Direction direction, SwipeableItem oldItem, SwipeableItem newItem) {
        Brick oldBrick = oldItem == null ? null : SwipeableItem.brickOf(oldItem);
        Brick newBrick = newItem == null ? null : SwipeableItem.brickOf(newItem);
        // Only a swipe has a direction; a dismissed card is neither liked nor skipped.
        if (direction == StackView.Direction.RIGHT && oldBrick != null) {
            like(oldBrick);
        } else if (direction == StackView.Direction.LEFT && oldBrick != null) {
            skip(oldItem, oldBrick);
        }

        panelFragment.onSwipe(oldItem, newItem, direction);
        panelFragment.setBrick(newBrick);
        SwipeableFragment fragment = adapter.getCurrentFragment();
        if (fragment != null) {
            fragment.setActionAdapter(this);
        }

        if (oldBrick != null) {
            onBrickHidden(oldBrick);
        }
        if (newBrick != null) {
            onBrickShown(newBrick);
        }
    }

    private void like(Brick brick) {
        LikeSkip.like(getApi(), timeline.getType(), brick, this::showSwipeError);
        LumiPreferences preferences = LumiPreferences.forContext(this);
        preferences.incrementLikesCount();
        preferences.incrementPendingLikesCount();
        burgerHelper.updateUnreadBadge(toolbar);
    }

    private void skip(SwipeableItem item, Brick brick) {
        LikeSkip.skip(getApi(), timeline.getType(), brick, this::showSwipeError);
        LumiPreferences.forContext(this).incrementSkipsCount();
        lastSkipped = item;
    }

    /** Takes back the last skip and slides its card back in from the left. */
    public void undoSkip() {
        if (lastSkipped != null) {
            LikeSkip.unskip(SwipeableItem.brickOf(lastSkipped));
            LumiPreferences.forContext(this).decrementSkipsCount();
            stackView.swipeToItem(lastSkipped, StackView.Direction.LEFT);
            lastSkipped = null;
        }
    }

    final void showSwipeError() {
        Toast.makeText(this, R.string.error_action_failed_try_again, Toast.LENGTH_SHORT).show();
    }

    protected void onBrickShown(Brick brick) {
    }

    protected void onBrickHidden(Brick brick) {
    }

    /** Queues a popup right after the top card, unless a popup already waits there. */
    protected void addSwipeableItem(SwipeableItem item) {
        SwipeableItem next = adapter.getSecondItem();
        if (next == null || !next.isPopupItem()) {
            pushItemNext(item);
        }
    }

    @Override
    public void pushItemNext(SwipeableItem item) {
        stackView.addItem(Math.min(1, adapter.getItemCount()), item);
    }

    @Override
    public void dismissPage(boolean animate) {
        stackView.fadeOutTop(animate);
    }

    @Override
    public void showLikesPanel() {
        panelFragment.showPanel(false);
    }

    @Override
    public void fetchNewContent() {
        adapter.reloadBricks();
    }

    /** Offers the top card's action (the original page) in the toolbar; null takes it away. */
    @Override
    public void runAction(Runnable action) {
        MenuItem item = toolbar.getMenu().findItem(R.id.action_keep);
        item.setVisible(action != null);
        item.setOnMenuItemClickListener(action == null ? null : menuItem -> {
            action.run();
            return true;
        });
    }

    @Override
    public void onRecentNotification() {
        notificationHelper.onRecentNotification();
    }

    @Override
    public void onScrollStateChange(int scrollState) {
        notificationHelper.onScrollStateChange(scrollState);
    }

    public SwipeableItem getCurrentItem() {
        return adapter.getFirstItem();
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public BurgerHelper getBurgerHelper() {
        return burgerHelper;
    }

    /** The panel under the stack, which holds the undo bar. */
    public SlidingUpPanelFragment getSwipeContainer() {
        return panelFragment;
    }
}
