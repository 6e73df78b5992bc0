/*
 * Onboarding screen where the user picks publisher sites to follow, with a skip button that goes
 * straight to the personal timeline. A PublisherController loads every site through an API owned
 * by this fragment, and its listener turns the results into list items for the adapter. The same
 * listener reports add and remove events to analytics and, when a toggle request fails, flips that
 * site's selection back and shows a no-network toast. The retry button switches from the error
 * view to the loading view and loads again, and onDestroy cancels the fragment's outstanding
 * requests.
 */
package done.lumi.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Site;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.publisher.PublisherController;
import done.lumi.publisher.PublisherViewHolder;
import done.lumi.publisher.SiteHolder;
import done.lumi.timeline.PersonalTimelineListActivity;
import done.lumi.utils.Views;
import done.lumi.view.RecyclerViewDividerDecoration;
import done.lumi.view.RecyclerViewWithEmpty;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublisherSelectionFragment extends Fragment {

    private LumiApi api;
    /**
     * Starts as an empty list, so a toggle failure that arrives before any results loop over
     * nothing; each result set then replaces it.
     */
    List<RecyclingViewHolder.ListItem> sites = Collections.emptyList();
    /*package*/ View loadingView;
    /*package*/ View errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The API is created with this fragment as owner, which lets onDestroy cancel just this
        // fragment's requests.
        this.api = LumiApplication.getInstance().createApiWithOwner(getContext(), this);

        final View root = inflater.inflate(R.layout.fragment_onboarding_publishers, container, false);

        this.loadingView = Views.findById(root, R.id.loading);
        this.errorView = Views.findById(root, R.id.error);

        final PublisherController controller = new PublisherController(api);
        final ItemsAdapter adapter = new ItemsAdapter(getActivity(), LumiApplication.getInstance().getImageManager(), controller);

        final RecyclerViewWithEmpty recyclerView = Views.findById(root, R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewDividerDecoration(getContext()));
        recyclerView.setAdapter(adapter);
        // The list shows the empty view when the adapter has no items.
        recyclerView.setEmptyView(Views.findById(root, R.id.empty));

        controller.loadAllSites();
        controller.addListener(new PublisherController.SimpleListener() {

            @Override
            public void onSearchResults(String query, List<Site> results) {
                // Every item uses view type 0 and wraps a SiteHolder, which is what the cast in
                // onSiteToggleFailed relies on.
                sites = new ArrayList<>(results.size());
                for (Site site : results) {
                    final RecyclingViewHolder.ListItem item = new RecyclingViewHolder.ListItem(0, new SiteHolder(site));
                    sites.add(item);
                }
                adapter.setItems(sites);
            }

            @Override
            public void onSearchFailed(String query, VolleyError error) {
                // The loading view is swapped for the error view, which holds the retry button.
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSiteToggled(Site site, boolean added) {
                final Tracker tracker = LumiApplication.getInstance().getTracker();
                if (added) {
                    Analytics.eventTracker(tracker, Analytics.Category.Site, Analytics.Action.AddSite, site.getDisplayName(), 1L).send();

                } else {
                    Analytics.eventTracker(tracker, Analytics.Category.Site, Analytics.Action.RemoveSite, site.getDisplayName(), 1L).send();
                }
            }

            @Override
            public void onSiteToggleFailed(Site site, boolean added, VolleyError error) {
                // Revert the selection of the site whose toggle failed
                for (RecyclingViewHolder.ListItem item : sites) {
                    SiteHolder holder = (SiteHolder) item.value;
                    if (holder.site.equals(site)) {
                        holder.selected = !added;
                        break;
                    }
                }
                // Passing the list back to the adapter makes the reverted selection show on
                // screen.
                adapter.setItems(sites);
                Toast.makeText(getContext(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
            }
        });

        Button skipButton = Views.findById(root, R.id.button_skip);
        skipButton.setOnClickListener(this::openTimelineAndFinish);

        Button retryButton = Views.findById(root, R.id.button_retry);
        // The lambda captures the controller, so a retry uses the same listener set up above.
        retryButton.setOnClickListener(v -> onRetryClicked(controller, v));

        return root;
    }

    /*package*/ final void openTimelineAndFinish(View button) {
        PersonalTimelineListActivity.start(getActivity());
        getActivity().finish();
    }

    /*package*/ final void onRetryClicked(PublisherController controller, View button) {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        controller.loadAllSites();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        api.cancelRequests();
    }

    /**
     * Ignores viewType and always builds a PublisherViewHolder, since every item created here has
     * type 0.
     */
    private static class ItemsAdapter extends SimpleRecyclingAdapter {

        private final Activity mActivity;
        private final ImageManager imageManager;
        private final PublisherController controller;

        ItemsAdapter(Activity activity, ImageManager imageManager, PublisherController controller) {
            super(Collections.emptyList());
            this.mActivity = activity;
            this.imageManager = imageManager;
            this.controller = controller;
        }

        @Override
        public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View root = PublisherViewHolder.inflateItem(inflater, parent);
            // Each row gets the shared controller, so the add and remove actions on rows end in
            // the listener callbacks above.
            return new PublisherViewHolder(root, mActivity, imageManager, controller);
        }
    }
}
