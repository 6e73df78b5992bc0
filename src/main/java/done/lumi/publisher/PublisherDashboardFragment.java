/*
 * Shows the sites loaded by the shared PublisherController as a list whose rows open each site's
 * screen. The view starts with an empty adapter. onResume and the retry button ask the controller
 * to load sites from cache. DashboardListener, registered through setController, replaces the list
 * on load, edits it on toggles, and shows the empty view on errors. Each change rebuilds all
 * adapter items, wrapping each site in a SiteHolder of view type 0.
 */
package done.lumi.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.timeline.SiteActivity;
import done.lumi.api.data.Site;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.utils.Views;
import done.lumi.view.RecyclerViewDividerDecoration;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder.ListItem;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublisherDashboardFragment extends Fragment {
    private DashboardListener listener;
    private PublisherController controller;
    /**
     * After the first load this is the same list object the controller passed in. onSiteToggled
     * adds and removes on that list directly.
     */
    List<Site> sites = new ArrayList<>();
    private RecyclerView recyclerView;
    private View emptyView;
    DashboardAdapter adapter;
    private View retryButton;

    public PublisherDashboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publisher_dashboard, container, false);
        recyclerView = Views.findViewById(view, R.id.list);
        emptyView = Views.findViewById(view, R.id.empty);
        retryButton = Views.findViewById(emptyView, R.id.retry_button);
        // Retry repeats the same cache load that onResume performs.
        retryButton.setOnClickListener(v -> onRetryClick(v));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewDividerDecoration(getContext()));
        //noinspection ConstantConditions
        adapter = new DashboardAdapter(getActivity(), LumiApplication.getInstance().getImageManager(), Collections.emptyList(), controller);
        recyclerView.setAdapter(adapter);

        return view;
    }

    final void onRetryClick(View view) {
        controller.loadSitesFromCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume refreshes the list, for example after returning from a site
        // screen.
        controller.loadSitesFromCache();
    }

    void setController(PublisherController controller) {
        // The old listener is removed from the old controller first, so calling this twice does
        // not leave two listeners firing. A fresh listener is created on each call.
        if (this.controller != null && listener != null) {
            this.controller.removeListener(listener);
        }

        listener = new DashboardListener(this);
        this.controller = controller;
        this.controller.addListener(listener);
    }

    final void updateAdapter() {
        // A new item list is built on every call. View type 0 matches the only case
        // createPublisherHolder accepts.
        List<RecyclingViewHolder.ListItem> items = new ArrayList<>(this.sites.size());
        for (Site site : this.sites) {
            items.add(new RecyclingViewHolder.ListItem(0, new SiteHolder(site)));
        }
        adapter.setItems(items);
    }

    final void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    final void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    static class DashboardListener extends PublisherController.SimpleListener {
        final PublisherDashboardFragment fragment;

        DashboardListener(PublisherDashboardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSitesLoaded(List<Site> sites) {
            fragment.showList();
            // Before onCreateView the adapter is null, so a load arriving then is not stored;
            // sites keeps its previous list.
            if (fragment.adapter != null) {
                fragment.sites = sites;
                fragment.updateAdapter();
            }
        }

        @Override
        public void onSiteToggled(Site site, boolean added) {
            // remove drops the first element equal to the site and leaves the list unchanged if
            // none matches. The whole adapter is rebuilt after either change.
            if (!added)
                fragment.sites.remove(site);
            else
                fragment.sites.add(site);
            fragment.updateAdapter();
        }

        @Override
        public void onSitesLoadError(VolleyError error) {
            // The empty view contains the retry button that triggers another cache load.
            fragment.showEmpty();
        }
    }

    static class DashboardAdapter extends SimpleRecyclingAdapter {
        private final Activity mActivity;
        private final ImageManager imageManager;
        private final PublisherController controller;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPublisherHolder(parent, viewType);
        }

        public DashboardAdapter(final Activity mActivity, final ImageManager imageManager, List<ListItem> items, PublisherController controller) {
            super(items);
            this.mActivity = mActivity;
            this.imageManager = imageManager;
            this.controller = controller;
        }

        public RecyclingViewHolder createPublisherHolder(ViewGroup parent, int viewType) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            // Only view type 0 is handled; any other type throws.
            switch (viewType) {
                case 0: {
                    View view = DashboardPublisherViewHodler.inflateItem(li, parent);
                    return new DashboardPublisherViewHodler(view, mActivity, imageManager, controller);
                }
                default:
                    throw new RuntimeException("Invalid view type");
            }
        }


    }

    static class DashboardPublisherViewHodler extends PublisherViewHolder {
        @Override
        public void bind(Object item) {
            bindSite((SiteHolder) item);
        }

        DashboardPublisherViewHodler(View view, Activity activity, ImageManager imageManager, PublisherController controller) {
            super(view, activity, imageManager, controller);
            // Dashboard rows hide the enable toggle, so tapping a row only opens the site.
            toggle.setVisibility(View.GONE);
        }

        @Override
        public void bindSite(SiteHolder holder) {
            super.bindSite(holder);
            // The click listener is set again on each bind, so a recycled row opens the site it
            // currently shows.
            itemView.setOnClickListener(v -> onItemClick(holder, v));
        }

        private void onItemClick(SiteHolder holder, View view) {
            SiteActivity.start(getActivity(), holder.site);
        }
    }
}
