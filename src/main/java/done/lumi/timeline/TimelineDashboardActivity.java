/*
 * Runs a screen for choosing the sites and topics a user follows. It swaps one fragment container
 * between a dashboard list and a search list, and both share the InterestController built in
 * onCreate. The activity also listens on that controller: it fades in a search overlay when a
 * query or default load starts and hides it on each result or failure callback. The state field
 * records which fragment is showing, so back and close can return from search to the dashboard.
 * Two nested helpers are reused by the fragments: a base follow listener that keeps a selected set
 * and sends analytics, and a grid span lookup.
 */
package done.lumi.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.LumiActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.Interest;
import done.lumi.api.data.Site;
import done.lumi.api.data.Topic;
import done.lumi.layout.LayoutUtils;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimelineDashboardActivity extends LumiActivity {

    private TimelineDashboardFragment dashboardFragment;
    private TimelineSearchFragment searchFragment;
    /**
     * Null until the first showDashboard succeeds; if LayoutUtils.isActivityAlive returns false,
     * both the transaction and this update are skipped.
     */
    private State state;
    SearchView mSearchView;
    private View overlayView;
    InterestController interestController;

    enum State { DASHBOARD, SEARCH };

    public static void start(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, TimelineDashboardActivity.class));
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_dashboard);

        overlayView = Views.findById(this, R.id.search_overlay);

        Toolbar toolbar = Views.findById(this, R.id.toolbar);
        toolbar.setTitle(R.string.edit_timeline_sources);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // The controller must exist before setupSearchView registers a listener on it and before
        // either fragment receives it.
        interestController = new InterestController(getApi());

        setupSearchView();

        // Both fragments get the controller before they are attached, because their view and
        // resume callbacks use it; the first dashboard swap is not animated.
        dashboardFragment = new TimelineDashboardFragment();
        dashboardFragment.setInterestController(interestController);
        searchFragment = new TimelineSearchFragment();
        searchFragment.setInterestController(interestController);
        showDashboard(false);
    }

    @SuppressWarnings("UnusedParameters")
    final void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the dashboard fragment gets results, and it passes them to its adapter.
        dashboardFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onBackPressed() {
        // In search, the query is cleared before iconifying so the search view treats this as a
        // close rather than a text clear, and onSearchClose then swaps back to the dashboard.
        if (state == State.SEARCH) {
            mSearchView.setQuery("", false);
            mSearchView.setIconified(true);
        } else super.onBackPressed();
    }

    private void setupSearchView() {
        mSearchView = Views.findById(this, R.id.search);
        // The no-extract and no-fullscreen flags keep the keyboard from covering the screen with
        // its own editor, which keeps the list and overlay visible.
        mSearchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
            | EditorInfo.IME_FLAG_NO_FULLSCREEN
            | EditorInfo.IME_ACTION_DONE);
        mSearchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Removes the default width cap so the expanded field can fill the toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        mSearchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChange);

        mSearchView.setOnCloseListener(this::onSearchClose);

        // Submit and every text change both run a search and show the overlay; returning true
        // marks the event as handled, so SearchView does no default handling of its own.
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String s) {
                interestController.searchByQuery(s);
                showOverlay();
                return true;
            }

            @Override public boolean onQueryTextChange(String s) {
                interestController.searchByQuery(s);
                showOverlay();
                return true;
            }
        };
        mSearchView.setOnQueryTextListener(queryTextListener);

        // onReloadAll moves to the search fragment, expands the field and loads defaults. Every
        // other callback here only hides the overlay, because it ends a pending load or search.
        interestController.addListener(new InterestController.Listener() {
            @Override public void onReloadAll() {
                showSearch(true);
                mSearchView.setIconified(false);
                interestController.loadDefaults();
                showOverlay();
            }

            @Override public void onRefreshed(List<Interest> interests) {
                hideOverlay();
            }

            @Override public void onRefreshFailed(VolleyError volleyError) {
                hideOverlay();
            }

            @Override public void onInterestsAdded(List<Interest> interests) {
                hideOverlay();
            }

            @Override public void onDefaultsLoadFailed(VolleyError volleyError) {
                hideOverlay();
            }

            @Override public void onSearchResults(String query, List<Interest> interests) {
                hideOverlay();
            }

            @Override public void onQueryFailed(String query, VolleyError volleyError) {
                hideOverlay();
            }
        });
    }

    @SuppressWarnings("UnusedParameters")
    final void onSearchFocusChange(View view, boolean hasFocus) {
        // Only the first focus gain outside search switches fragments and loads defaults, so
        // refocusing the field while searching triggers no reload.
        if (hasFocus && state != State.SEARCH) {
            showSearch(true);
            interestController.loadDefaults();
            showOverlay();
        }
    }


    final boolean onSearchClose() {
        if (state != State.DASHBOARD) showDashboard(true);
        // Returning false lets SearchView finish its own close handling and collapse to the icon.
        return false;
    }

    final void showOverlay() {
        // Skipped when already visible, so each keystroke does not restart the fade. Alpha is
        // reset to 0 before the view is made visible in the start action, so it appears
        // transparent and fades in over 100 ms.
        if (overlayView.getVisibility() != View.VISIBLE) {
            overlayView.setAlpha(0);
            overlayView.animate()
                .alpha(1)
                .setDuration(100)
                .withStartAction(this::makeOverlayVisible)
                .start();
        }
    }

    final void makeOverlayVisible() {
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides at once, with no fade-out.
     */
    final void hideOverlay() {
        overlayView.setVisibility(View.GONE);
    }

    private void showDashboard(boolean animate) {
        if (LayoutUtils.isActivityAlive(this)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animate) transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.fragment_container, dashboardFragment);
            // commitNow applies the swap synchronously, so state matches the displayed fragment as
            // soon as this returns.
            transaction.commitNow();
            state = State.DASHBOARD;
        }
    }

    /**
     * Mirrors showDashboard but swaps in the search fragment and sets state to SEARCH.
     */
    final void showSearch(boolean animate) {
        if (LayoutUtils.isActivityAlive(this)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animate) transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.fragment_container, searchFragment);
            transaction.commitNow();
            state = State.SEARCH;
        }
    }

    /**
     * Base listener shared by the dashboard and search fragments. selectedInterests follows each
     * follow or unfollow callback, and onRefreshed replaces it with a fresh copy of the list it
     * receives. Failures show a communication-error toast and adjust the set from
     * previousFollowedState.
     */
    static abstract class InterestListListener extends InterestController.Listener {
        @SuppressWarnings("WeakerAccess") protected final InterestController interestController;

        protected android.support.v4.app.Fragment mParentFragment;
        protected Set<Interest> selectedInterests = new HashSet<>();

        InterestListListener(android.support.v4.app.Fragment fragment, InterestController interestController) {
            this.interestController = interestController;
            this.mParentFragment = fragment;
        }

        @Override public void onRefreshed(List<Interest> interests) {
            selectedInterests = new HashSet<>(interests);
        }

        @Override public void onRefreshFailed(VolleyError volleyError) {
            Toast.makeText(mParentFragment.getContext(), R.string.error_communication, Toast.LENGTH_SHORT).show();
        }

        @Override public void onSiteFollowChanged(Site site, boolean followed) {
            Tracker tracker = LumiApplication.getInstance().getTracker();
            // Each change updates the set and sends one analytics event, labelled with the site's
            // display name and with a value of 1.
            if (followed) {
                selectedInterests.add(site);
                Analytics.eventTracker(tracker, Analytics.Category.Site, Analytics.Action.AddSite, site.getDisplayName(), 1L).send();
            } else {
                selectedInterests.remove(site);
                Analytics.eventTracker(tracker, Analytics.Category.Site, Analytics.Action.RemoveSite, site.getDisplayName(), 1L).send();
            }
        }

        @Override public void onSiteFollowFailed(Site site, boolean previousFollowedState, VolleyError volleyError) {
            Toast.makeText(mParentFragment.getContext(), R.string.error_communication, Toast.LENGTH_SHORT).show();
            if (previousFollowedState) {
                selectedInterests.remove(site);
            } else {
                selectedInterests.add(site);
            }
        }

        @Override public void onTopicFollowChanged(Topic topic, boolean followed) {
            Tracker tracker = LumiApplication.getInstance().getTracker();
            // Same as the site case, but events go under the AddTopics category with the AddTopic
            // or RemoveTopic action.
            if (followed) {
                selectedInterests.add(topic);
                Analytics.eventTracker(tracker, Analytics.Category.AddTopics, Analytics.Action.AddTopic, topic.getDisplayName(), 1L).send();
            } else {
                selectedInterests.remove(topic);
                Analytics.eventTracker(tracker, Analytics.Category.AddTopics, Analytics.Action.RemoveTopic, topic.getDisplayName(), 1L).send();
            }
        }

        @Override public void onTopicFollowFailed(Topic topic, boolean previousFollowedState, VolleyError volleyError) {
            if (previousFollowedState) {
                selectedInterests.remove(topic);
            } else {
                selectedInterests.add(topic);
            }
            Toast.makeText(mParentFragment.getContext(), R.string.error_communication, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes items whose view type is in FULL_WIDTH_TYPES span a whole grid row, while every other
     * item takes one cell.
     */
    static class FullWidthSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        // item view types that take a whole row
        private static final Set<Integer> FULL_WIDTH_TYPES = new HashSet<>(Arrays.asList(3, 6, 7));
        private final GridLayoutManager layoutManager;
        private final SimpleRecyclingAdapter adapter;

        FullWidthSpanSizeLookup(GridLayoutManager layoutManager, SimpleRecyclingAdapter adapter) {
            this.layoutManager = layoutManager;
            this.adapter = adapter;
        }

        @Override public int getSpanSize(int position) {
            int itemType = adapter.getItemViewType(position);
            // The span count is read on each call, so a change to it on the layout manager takes
            // effect. Example: with 3 spans, a type 3 item gets 3 and a type 1 item gets 1.
            return FULL_WIDTH_TYPES.contains(itemType) ? layoutManager.getSpanCount() : 1;
        }
    }
}
