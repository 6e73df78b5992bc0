/*
 * Hosts the publisher screen, which swaps a dashboard fragment and a search fragment in one
 * container. Both fragments and this activity share one PublisherController. Focusing the search
 * view switches to search. Closing it or pressing back returns to the dashboard only while
 * siteCount is above zero. Every typed or submitted query fades in an overlay and asks the
 * controller to search. The listener registered in onResume hides the overlay when results or a
 * failure arrive, tracks siteCount from loaded and toggled sites, and forces search open when no
 * sites load.
 */
package done.lumi.publisher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.BurgerHelper;
import done.lumi.activity.DrawerHelper;
import done.lumi.activity.LumiActivity;
import done.lumi.api.data.Site;
import done.lumi.layout.LayoutUtils;
import done.lumi.utils.Views;

import java.util.List;

public class PublisherDashboardActivity extends LumiActivity {
    private Toolbar mToolbar;

    private PublisherController controller;
    private DrawerHelper drawerHelper;
    private BurgerHelper burgerHelper;

    private View overlayView;
    private PublisherDashboardFragment dashboardFragment;
    private SearchPublisherFragment searchFragment;
    private DashboardControllerListener controllerListener;
    SearchView mSearchView;
    int siteCount;
    State state = State.DASHBOARD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One controller instance is handed to both fragments below and to the activity's
        // listener, so events raised through it reach all three.
        controller = new PublisherController(getApi());

        setContentView(R.layout.activity_publisher);

        mToolbar = Views.findActivityViewById(this, R.id.toolbar);

        drawerHelper = new DrawerHelper(
                Views.<DrawerLayout>findActivityViewById(this, R.id.drawer_layout),
                Views.<NavigationView>findActivityViewById(this, R.id.navigation_view));

        burgerHelper = new BurgerHelper(this, getApi(), drawerHelper);
        burgerHelper.setupToolbar(mToolbar);
        burgerHelper.selectMenuItem(R.id.BURGER_PUBLISHER);

        dashboardFragment = new PublisherDashboardFragment();
        searchFragment = new SearchPublisherFragment();
        overlayView = Views.findActivityViewById(this, R.id.overlay);

        mSearchView = Views.findActivityViewById(this, R.id.search_view);
        // The no-fullscreen and no-extract flags keep the query field inside the toolbar instead
        // of a full-screen editor, for example in landscape.
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE
                | EditorInfo.IME_FLAG_NO_FULLSCREEN
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mSearchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Without this the expanded search view is capped at its default width rather than filling
        // the toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        mSearchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> onSearchFocusChanged(view, hasFocus));
        mSearchView.setOnCloseListener(this::onSearchClosed);
        // Submit and every text change both call search, so each keystroke starts a query;
        // returning true marks the event as handled.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                search(query);
                return true;
            }
        });

        // The fragments need the controller before they resume, because the dashboard fragment's
        // onResume and its adapter use it.
        searchFragment.setController(controller);
        dashboardFragment.setController(controller);

        // The first swap is not animated; state already starts as DASHBOARD.
        showDashboard(false);
    }

    final void onSearchFocusChanged(View v, boolean hasFocus) {
        // The state check stops repeated focus events from replacing the search fragment again and
        // restarting the empty-query search.
        if (hasFocus && state != State.SEARCH)
            showSearch(true);
    }

    final boolean onSearchClosed() {
        // With siteCount at 0 the dashboard would be empty, so search stays. Returning false
        // leaves SearchView's default close handling in place.
        if (state != State.DASHBOARD && siteCount > 0)
            showDashboard(true);
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        burgerHelper.attachToolbar(mToolbar);

        // onResume can run many times; the null check registers the listener only once, and
        // onDestroy removes that single registration.
        if (controllerListener == null) {
            controllerListener = new DashboardControllerListener(this);
            controller.addListener(controllerListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        controller.removeListener(controllerListener);
    }

    @Override
    public void onBackPressed() {
        // In search with at least one site, back clears the query and collapses the search view
        // instead of leaving. Clearing the query also runs onQueryTextChange with an empty string.
        // With zero sites there is no dashboard to return to, so default back handling runs.
        if (state == State.SEARCH && siteCount > 0) {
            mSearchView.setQuery("", false);
            mSearchView.setIconified(true);
        } else
            super.onBackPressed();
    }

    /**
     * The overlay stays up until the controller reports onSearchResults or onSearchFailed for a
     * query.
     */
    final void search(String query) {
        // The overlay goes up before the request so it covers the content while the controller
        // works.
        fadeInOverlay();
        controller.searchSites(query);
    }

    private void fadeInOverlay() {
        // An overlay that is already visible is left alone, so rapid keystrokes do not restart the
        // fade. Alpha is reset to 0 first, and the start action makes the view visible, so it
        // fades in from transparent over 100 ms.
        if (overlayView.getVisibility() != View.VISIBLE) {
            overlayView.setAlpha(0f);
            overlayView.animate()
                    .alpha(1f)
                    .setDuration(100)
                    .withStartAction(this::showOverlay)
                    .start();
        }
    }

    final void showOverlay() {
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Hidden at once with no fade; a single results or failure callback hides it even if several
     * queries were sent.
     */
    final void hideOverlay() {
        overlayView.setVisibility(View.GONE);
    }

    private void showDashboard(boolean animated) {
        // Listener callbacks such as onSitesLoaded can call into these swaps, so they are skipped
        // when the activity is no longer alive.
        if (isActivityAlive(this)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animated)
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.fragment_container, dashboardFragment);
            // commitNow applies the replace synchronously, so the state set next matches the
            // fragment actually in the container.
            transaction.commitNow();
            state = State.DASHBOARD;
        }
    }

    private static boolean isActivityAlive(Activity activity) {
        return LayoutUtils.isActivityAlive(activity);
    }

    final void showSearch(boolean animated) {
        if (isActivityAlive(this)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animated)
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.fragment_container, searchFragment);
            transaction.commitNow();
            state = State.SEARCH;
            // Entering search always starts an empty-query search, so the search fragment gets an
            // initial result set while the overlay shows.
            search("");
        }
    }

    public static void start(Activity activity) {
        // The intent is built with the application context and carries no extras; the caller's
        // activity launches it.
        activity.startActivity(new Intent(LumiApplication.getContext(), PublisherDashboardActivity.class));
    }

    enum State {
        DASHBOARD,
        SEARCH
    }

    static class DashboardControllerListener extends PublisherController.SimpleListener {
        final PublisherDashboardActivity activity;

        DashboardControllerListener(PublisherDashboardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSitesLoaded(List<Site> sites) {
            // Starts from the loaded list size and is then adjusted by onSiteToggled. For example,
            // 3 loaded sites, one added, gives 4; two removed after that gives 2.
            activity.siteCount = sites.size();
            // Without any sites the dashboard is empty, so open the search right away
            if (activity.state == State.DASHBOARD && activity.siteCount == 0) {
                activity.showSearch(false);
                // showSearch has already set state to SEARCH, so the focus change caused by
                // expanding the search view does not swap fragments again.
                activity.mSearchView.setIconified(false);
            }
        }

        @Override
        public void onSiteToggled(Site site, boolean added) {
            if (added)
                activity.siteCount++;
            else
                activity.siteCount--;
        }

        @Override
        public void onSearchResults(String query, List<Site> sites) {
            // The query argument is not compared, so any response hides the overlay, even one for
            // an older query.
            activity.hideOverlay();
        }

        @Override
        public void onSearchFailed(String query, VolleyError error) {
            activity.hideOverlay();
        }
    }
}
