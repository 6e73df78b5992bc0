/*
 * Keeps a toolbar notification icon and a notifications drawer in step with a "pending
 * notification" flag stored in LumiPreferences. The owning activity calls onCreate, then onResume
 * and onPause in pairs. onCreate finds the NotificationsFragment and watches the drawer. onResume
 * finds the menu item, registers a sync broadcast receiver and restores the unread icon, and
 * onPause unregisters that receiver. onRecentNotification sets the flag while the drawer is
 * closed, and opening the drawer with drawerViewId clears it, switching the icon between its new
 * and plain drawables.
 */
package done.lumi.activity.swipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import done.lumi.R;
import done.lumi.activity.DrawerHelper;
import done.lumi.api.requests.NotificationsRequest;
import done.lumi.fragment.NotificationsFragment;
import done.lumi.preferences.LumiPreferences;

class InAppNotificationHelper implements NotificationsFragment.NotificationsFragmentActivityAdapter {
    final SwipeContainerActivity activity;
    final int drawerViewId;
    private final DrawerHelper drawerHelper;
    private final int fragmentContainerId;
    private MenuItem notificationMenuItem;
    NotificationsFragment notificationsFragment;
    private BroadcastReceiver receiver;

    InAppNotificationHelper(SwipeContainerActivity interstitialActivity, DrawerHelper drawerHelper, int drawerViewId, int fragmentContainerId) {
        this.activity = interstitialActivity;
        this.drawerHelper = drawerHelper;
        this.drawerViewId = drawerViewId;
        this.fragmentContainerId = fragmentContainerId;
    }

    public void onCreate() {
        // The fragment must already be in fragmentContainerId when this runs; refresh and the
        // broadcast receiver use this reference later.
        notificationsFragment = (NotificationsFragment)activity.getSupportFragmentManager().findFragmentById(fragmentContainerId);
        activity.getDrawerLayout().addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Only the drawer whose view id matches drawerViewId counts, so opening any other
                // drawer leaves the flag and icon as they are.
                if (drawerView.getId() == drawerViewId) {
                    LumiPreferences preferences = LumiPreferences.forContext(activity);
                    preferences.setNotificationPending(false);
                    showReadIcon();
                }
            }
        });
    }

    public void onResume() {
        // The toolbar menu must be inflated before onResume, and the icon methods use this
        // reference, so it must be set before either of them runs.
        notificationMenuItem = activity.getToolbar().getMenu().findItem(R.id.notifications);
        if (notificationMenuItem == null) {
            throw new IllegalStateException("This activity is missing the notification item in the toolbar.");
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The NotificationsRequest cache is invalidated before the fragment refreshes.
                if("done.lumi.SyncNotifications".equals(intent.getAction())) {
                    NotificationsRequest.invalidateCache();
                    notificationsFragment.refresh();
                }
            }
        };

        IntentFilter filter = new IntentFilter("done.lumi.SyncNotifications");
        // The permission argument means only senders holding that permission can deliver this
        // broadcast to the receiver.
        activity.registerReceiver(receiver, filter, "done.lumi.permission.SYNC_NOTIFICATIONS_PERMISSION", null);

        notificationMenuItem.setOnMenuItemClickListener(item -> onNotificationItemClicked(item));
        if (LumiPreferences.forContext(activity).isNotificationPending()) {
            showUnreadIcon();
        }
    }

    final boolean onNotificationItemClicked(MenuItem item) {
        // The flag is not cleared here; that happens in the listener added in onCreate, once the
        // drawer with drawerViewId has opened.
        drawerHelper.openDrawer(5);
        return true;
    }

    public void onPause() {
        // Unregisters the instance created by the latest onResume, so each onPause must follow an
        // onResume.
        activity.unregisterReceiver(receiver);
    }

    public void refresh() {
        notificationsFragment.refresh();
    }

    @Override
    public void onScrollStateChange(int scrollState) {
        if (drawerHelper.isDrawerOpen(5)) {
            // While the drawer is open, a finger-driven list scroll locks it open so it cannot be
            // closed by gesture during that scroll. Idle and fling states unlock it again.
            int drawerLockState = (scrollState == ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ? DrawerLayout.LOCK_MODE_LOCKED_OPEN : DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerHelper.setDrawerLockMode(5, drawerLockState);
        }
    }

    @Override
    public void onRecentNotification() {
        // With the drawer open nothing is marked. Otherwise the stored flag also lets a later
        // onResume show the unread icon again.
        if (!drawerHelper.isDrawerOpen(5)) {
            LumiPreferences.forContext(activity).setNotificationPending(true);
            showUnreadIcon();
        }
    }

    private void showUnreadIcon() {
        notificationMenuItem.setIcon(R.drawable.ic_notifications_new);
    }

    final void showReadIcon() {
        notificationMenuItem.setIcon(R.drawable.ic_notifications);
    }
}
