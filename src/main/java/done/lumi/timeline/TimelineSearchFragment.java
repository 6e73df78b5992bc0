/*
 * Shows interest search results or recommendations in a grid and lets the user follow them through
 * a shared InterestController. The controller must be supplied with setInterestController before
 * the view is created. onCreateView hands it to the adapter, and onResume registers a
 * SearchListener on it and asks it to load interests. SearchListener turns recommendations or
 * search results into header, site and topic rows, and shows the empty view when no row results.
 * searchQuery remembers the last query so that a failed follow can re-run it to refresh the rows.
 */
package done.lumi.timeline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.Interest;
import done.lumi.api.data.Site;
import done.lumi.api.data.Topic;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.LayoutUtils;
import done.lumi.publisher.SiteHolder;
import done.lumi.topic.TopicHolder;
import done.lumi.utils.Views;
import done.lumi.view.RecyclerViewGridSpacingDividerDecoration;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimelineSearchFragment extends Fragment {

    /**
     * Null until the listener delivers the first results. It becomes the empty string after
     * recommendations load, and otherwise holds the last query that returned results.
     */
    String searchQuery;
    View emptyView;
    TimelineDashboardItemAdapter adapter;
    private InterestController interestController;
    private TimelineSearchFragment.SearchListener searchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline_search, container, false);
        RecyclerView recyclerView = (RecyclerView) Views.findViewById(view, R.id.search_results);
        emptyView = Views.findViewById(view, R.id.empty);
        // Kept hidden until a listener callback decides whether any rows exist.
        emptyView.setVisibility(View.GONE);

        ImageManager imageManager = LumiApplication.getInstance().getImageManager();
        // interestController is read here, so it must already be set; the adapter starts empty and
        // is filled only by SearchListener.
        adapter = new TimelineDashboardItemAdapter(getActivity(), imageManager, interestController, Collections.<RecyclingViewHolder.ListItem>emptyList(), false);
        recyclerView.setAdapter(adapter);

        int dp8 = (int) LayoutUtils.pxToDp(getContext(), getResources().getDimensionPixelSize(R.dimen.box_spacing));
        recyclerView.addItemDecoration(new RecyclerViewGridSpacingDividerDecoration(dp8));

        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new TimelineDashboardActivity.FullWidthSpanSizeLookup(layoutManager, adapter));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is reused while the controller stays the same, so the same instance can be
        // removed in onPause and in setInterestController.
        if (searchListener == null || searchListener.interestController != interestController) {
            searchListener = new TimelineSearchFragment.SearchListener(this, this, interestController);
        }
        // Paired with removeListener in onPause so a paused fragment receives no callbacks.
        interestController.addListener(searchListener);

        // Requested on every resume, so the load runs again each time the fragment returns to the
        // foreground.
        interestController.loadInterests();
    }

    @Override
    public void onPause() {
        super.onPause();
        interestController.removeListener(searchListener);
    }

    /**
     * Unregisters the current listener from the old controller. The new controller gets a listener
     * only at the next onResume, which creates a fresh instance because the controllers differ.
     */
    public void setInterestController(InterestController interestController) {
        if (this.interestController != null && searchListener != null) {
            this.interestController.removeListener(searchListener);
        }
        this.interestController = interestController;
    }

    /**
     * Static, so it reaches the fragment only through searchFragment; selectedInterests and
     * interestController come from InterestListListener.
     */
    static class SearchListener extends TimelineDashboardActivity.InterestListListener {

        final TimelineSearchFragment searchFragment;

        SearchListener(TimelineSearchFragment searchFragment, Fragment fragment, InterestController interestController) {
            super(fragment, interestController);
            this.searchFragment = searchFragment;
        }

        @Override
        public void onSearchResults(final String query, final List<Interest> interests) {
            // Callbacks may arrive before onCreateView has built the adapter; they are then
            // dropped and searchQuery is left unchanged.
            if (searchFragment.adapter != null) {
                searchFragment.searchQuery = query;
                final List<RecyclingViewHolder.ListItem> allItems = new ArrayList<>(interests.size() + 2);
                // The header is added only for a non-empty result, so no results leave the list
                // empty and show the empty view. Rows already followed are marked selected, and
                // anything that is not a Site is cast to Topic.
                if (!interests.isEmpty()) {
                    final String header = searchFragment.getString(R.string.timeline_dashboard_search_results);
                    allItems.add(new RecyclingViewHolder.ListItem(3, header));
                    for (final Interest interest : interests) {
                        if (interest instanceof Site) {
                            final SiteHolder siteHolder = new SiteHolder((Site)interest, selectedInterests.contains(interest));
                            allItems.add(new RecyclingViewHolder.ListItem(2, siteHolder));
                        } else {
                            final TopicHolder topicHolder = new TopicHolder((Topic)interest, selectedInterests.contains(interest));
                            allItems.add(new RecyclingViewHolder.ListItem(1, topicHolder));
                        }
                    }
                }
                searchFragment.emptyView.setVisibility(allItems.isEmpty() ? View.VISIBLE : View.GONE);
                searchFragment.adapter.setItems(allItems);
            }
        }

        @Override
        public void onQueryFailed(final String query, final VolleyError error) {
            // Shows only a toast: the current rows and searchQuery stay as they were.
            Toast.makeText(searchFragment.getContext(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onInterestsAdded(final List<Interest> interests) {
            // Cleared even when the adapter is missing, so a later failed follow re-queries with
            // the empty string.
            searchFragment.searchQuery = "";
            if (searchFragment.adapter != null) {
                final List<RecyclingViewHolder.ListItem> allItems = new ArrayList<>(interests.size() + 2);
                if (!interests.isEmpty()) {
                    final String header = searchFragment.getString(R.string.timeline_dashboard_recommended);
                    allItems.add(new RecyclingViewHolder.ListItem(3, header));
                }
                for (final Interest interest : interests) {
                    // Interests already followed are left out, so recommendations offer only new
                    // ones and every row starts unselected.
                    if (!selectedInterests.contains(interest)) {
                        if (interest instanceof Site) {
                            final SiteHolder siteHolder = new SiteHolder((Site)interest, false);
                            allItems.add(new RecyclingViewHolder.ListItem(2, siteHolder));
                        } else {
                            final TopicHolder topicHolder = new TopicHolder((Topic)interest, false);
                            allItems.add(new RecyclingViewHolder.ListItem(1, topicHolder));
                        }
                    }
                }
                searchFragment.emptyView.setVisibility(allItems.isEmpty() ? View.VISIBLE : View.GONE);
                searchFragment.adapter.setItems(allItems);
            }
        }

        @Override
        public void onSiteFollowFailed(final Site site, final boolean targetFollowState, final VolleyError error) {
            // After the superclass handles the failure, the rows are refreshed by repeating the
            // last search. Before any results have arrived, searchQuery is null and nothing is
            // re-run.
            super.onSiteFollowFailed(site, targetFollowState, error);
            if (searchFragment.searchQuery != null) {
                interestController.searchByQuery(searchFragment.searchQuery);
            }
        }

        @Override
        public void onTopicFollowFailed(final Topic topic, final boolean targetFollowState, final VolleyError error) {
            super.onTopicFollowFailed(topic, targetFollowState, error);
            // Same refresh as for a failed site follow.
            if (searchFragment.searchQuery != null) {
                interestController.searchByQuery(searchFragment.searchQuery);
            }
        }
    }
}
