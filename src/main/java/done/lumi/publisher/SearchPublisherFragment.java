/*
 * Shows site search results from a PublisherController and keeps a local set of the user's
 * selected sites. setController must run before onCreateView, because the adapter is built with
 * the controller held at that moment, and onResume asks that controller to load cached sites. The
 * controller then calls back into this class. onSitesLoaded seeds the selection, and
 * onSearchResults rebuilds the list with each site marked as selected or not. Toggle callbacks
 * update the set: a success sends an analytics event, and a failure undoes the change and re-runs
 * the last search.
 */
package done.lumi.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.Site;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.utils.Views;
import done.lumi.view.RecyclerViewDividerDecoration;
import done.lumi.view.RecyclerViewWithEmpty;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;
import done.lumi.view.viewholder.StaticViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchPublisherFragment extends Fragment implements PublisherController.Listener {
    private PublisherController publisherController;
    private SearchAdapter adapter;
    /**
     * Starts as an empty mutable set, so a toggle that arrives before onSitesLoaded can add or
     * remove; onSitesLoaded swaps in a new HashSet.
     */
    private Set<Site> selectedSites = new HashSet<>();
    private View resultsView;
    /**
     * Last query seen in onSearchResults; it stays null until the first results arrive, and while
     * null a failed toggle re-runs no search.
     */
    private String query;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_publisher_pager, container, false);

        RecyclerViewWithEmpty rv = Views.findView(v, R.id.recycler_view);
        View emptyView = Views.findView(v, R.id.empty);

        resultsView = Views.findView(v, R.id.fragment_container);
        // Hidden until onSearchResults first makes it visible; nothing here hides it again.
        resultsView.setVisibility(View.GONE);

        // The adapter starts with no items and onSearchResults fills it. The controller passed
        // here is the one PublisherViewHolder rows use, so it must already be set.
        adapter = new SearchAdapter(getActivity(), LumiApplication.getInstance().getImageManager(), publisherController, Collections.emptyList());

        rv.setEmptyView(emptyView);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new RecyclerViewDividerDecoration(getContext()));
        rv.setAdapter(adapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        publisherController.loadSitesFromCache();
    }

    /**
     * Moves this listener from any previous controller to the new one, so callbacks come from one
     * controller at a time.
     */
    void setController(PublisherController publisherController) {
        if (this.publisherController != null) {
            this.publisherController.removeListener(this);
        }

        this.publisherController = publisherController;
        this.publisherController.addListener(this);
    }

    @Override
    public void onSitesLoaded(List<Site> sites) {
        // Replaces the selection with a new HashSet built from the loaded list, so later toggles
        // change only this set and not the caller's list.
        selectedSites = new HashSet<>(sites);
    }

    @Override
    public void onSitesLoadError(VolleyError error) {
    }

    @Override
    public void onSiteToggled(Site site, boolean nowEnabled) {
        Tracker tracker = LumiApplication.getInstance().getTracker();

        if (nowEnabled) {
            selectedSites.add(site);
            // Each change is reported with the site's display name as the label and a value of 1.
            Analytics.eventTracker(tracker, Analytics.Category.Site, Analytics.Action.AddSite, site.getDisplayName(), 1L).send();
        } else {
            selectedSites.remove(site);
            Analytics.eventTracker(tracker, Analytics.Category.Site, Analytics.Action.RemoveSite, site.getDisplayName(), 1L).send();
        }
    }

    @Override
    public void onSiteToggleFailed(Site site, boolean nowEnabled, VolleyError error) {
        // Revert selection
        if (nowEnabled) {
            selectedSites.remove(site);
        } else {
            selectedSites.add(site);
        }

        Toast.makeText(getContext(), R.string.site_update_failed, Toast.LENGTH_SHORT).show();
        // Re-running the last search rebuilds the rows, so their selected flags match the reverted
        // set. With no search yet there is nothing to refresh.
        if (query != null) {
            publisherController.searchSites(query);
        }
    }

    @Override
    public void onSearchResults(String query, List<Site> results) {
        resultsView.setVisibility(View.VISIBLE);

        this.query = query;
        List<RecyclingViewHolder.ListItem> items = new ArrayList<>(results.size());

        // An empty query gets a leading item of view type 0, which SearchAdapter inflates from
        // item_site_search_no_results; the site rows follow as type 1.
        if (query.isEmpty()) {
            items.add(new RecyclingViewHolder.ListItem(/* Type Header */ 0, null));
        }

        for (Site site : results) {
            SiteHolder holder = new SiteHolder(site);
            // Selection is read from selectedSites as it stands now, so a toggle made after this
            // call shows only on the next search.
            holder.selected = selectedSites.contains(site);
            items.add(new RecyclingViewHolder.ListItem(/* Type Site */ 1, holder));
        }

        adapter.setItems(items);
    }

    @Override
    public void onSearchFailed(String query, VolleyError error) {
        Toast.makeText(getContext(), R.string.site_search_failed, Toast.LENGTH_SHORT).show();
    }

    private static class SearchAdapter extends SimpleRecyclingAdapter {
        private final Activity mActivity;
        private final ImageManager imageManager;
        private final PublisherController publisherController;

        SearchAdapter(Activity mActivity, ImageManager imageManager, PublisherController publisherController, List<RecyclingViewHolder.ListItem> initialItems) {
            super(initialItems);
            this.mActivity = mActivity;
            this.imageManager = imageManager;
            this.publisherController = publisherController;
        }

        @Override
        public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // View types must match the ones set in onSearchResults; any other value throws
            // IllegalStateException.
            switch (viewType) {
                case 0:
                    return StaticViewHolder.create(mActivity, inflater, parent, R.layout.item_site_search_no_results);
                case 1:
                    View v = PublisherViewHolder.inflateItem(inflater, parent);
                    return new PublisherViewHolder(v, mActivity, imageManager, publisherController);
                default:
                    throw new IllegalStateException("Invalid view type");
            }
        }
    }

}
