package done.lumi.activity;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

/**
 * The drawer layout of a screen with its navigation view on the left edge. The swipe screens also
 * hold the notifications drawer on the right edge (Gravity.RIGHT).
 */
public class DrawerHelper {
    private final DrawerLayout drawerLayout;
    private final NavigationView navigationView;

    public DrawerHelper(DrawerLayout drawerLayout, NavigationView navigationView) {
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    /**
     * Gravity.LEFT or Gravity.RIGHT. DrawerLayout throws IllegalArgumentException when no drawer
     * sits at that gravity.
     */
    public void openDrawer(int gravity) {
        drawerLayout.openDrawer(gravity);
    }

    public void closeDrawer(int gravity) {
        drawerLayout.closeDrawer(gravity);
    }

    /** Closes the navigation drawer. */
    public void closeDrawer() {
        closeDrawer(Gravity.LEFT);
    }

    public boolean isDrawerOpen(int gravity) {
        return drawerLayout.isDrawerOpen(gravity);
    }

    /** Whether the navigation drawer is open. */
    public boolean isDrawerOpen() {
        return isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Gravity comes first here, while DrawerLayout takes the lock mode first, hence the swapped
     * arguments.
     */
    public void setDrawerLockMode(int gravity, int lockMode) {
        drawerLayout.setDrawerLockMode(lockMode, gravity);
    }

    /** A disabled navigation drawer stays closed and can't be swiped open. */
    public void setEnabled(boolean enabled) {
        // Only the left drawer changes. The notifications drawer keeps its own lock mode.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
    }
}
