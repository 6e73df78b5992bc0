/*
 * Shows the dashboard grid of followed interests and suggestions. setInterestController must be
 * called before the view is created, because onCreateView and onResume both use the controller.
 * onResume registers a DashboardListener and starts three loads, and onPause removes that listener
 * so no callbacks arrive while paused. The listener keeps the latest followed and suggested lists.
 * When either list arrives, it rebuilds the whole item list: fixed header items, then followed
 * interests merged with unfollowed suggestions in descending rank order, then fixed footer items.
 */
package done.lumi.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import done.lumi.utils.CollectionUtils;
import done.lumi.utils.PackageUtils;
import done.lumi.utils.Views;
import done.lumi.view.RecyclerViewGridSpacingDividerDecoration;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimelineDashboardFragment extends Fragment {

    private RecyclerView recyclerView;
    TimelineDashboardItemAdapter adapter;

    private InterestController interestController;
    private InterestController.Listener dashboardListener;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_list, container, false);
        recyclerView = Views.findViewById(view, R.id.brick_list);

        ImageManager imageManager = LumiApplication.getInstance().getImageManager();
        // Starts empty; items arrive only when DashboardListener calls rebuildItems.
        adapter = new TimelineDashboardItemAdapter(getActivity(), imageManager, interestController, Collections.emptyList(), true);
        recyclerView.setAdapter(adapter);
        // The pixel size is passed through pxToDp before being used as the
        // spacing.
        int cellMargin = (int) LayoutUtils.pxToDp(getContext(), getResources().getDimensionPixelSize(R.dimen.simple_brick_margin));
        recyclerView.addItemDecoration(new RecyclerViewGridSpacingDividerDecoration(cellMargin));

        // The inflated layout must give the list a GridLayoutManager, or this cast throws.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new TimelineDashboardActivity.FullWidthSpanSizeLookup(layoutManager, adapter));

        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // Created once and reused, so each add here pairs with the remove in onPause on the same
        // instance.
        if (dashboardListener == null) dashboardListener = new DashboardListener(this, interestController);
        interestController.addListener(dashboardListener);
        // Each load can fire its own callback, and onRefreshed and onAllInterestsLoaded each
        // rebuild the whole list, so one resume may rebuild it more than once.
        interestController.loadAllInterests();
        interestController.loadInterests();
        interestController.loadUserInterests();
    }

    @Override public void onPause() {
        super.onPause();
        interestController.removeListener(dashboardListener);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    public void setInterestController(InterestController interestController) {
        this.interestController = interestController;
    }

    @SuppressWarnings("unchecked")
    class DashboardListener extends TimelineDashboardActivity.InterestListListener {

        /**
         * Start empty so rebuildItems works before either load has reported.
         */
        private List<Interest> interests = new ArrayList<>();
        private List<Interest> suggestions = new ArrayList<>();

        DashboardListener(Fragment parentFragment, InterestController interestController) {
            super(parentFragment, interestController);
        }

        @Override public void onRefreshed(List<Interest> interests) {
            this.interests = interests;
            rebuildItems();
        }

        @Override public void onAllInterestsLoaded(List<Interest> suggestions) {
            this.suggestions = suggestions;
            rebuildItems();
        }

        private void rebuildItems() {
            // The capacity is only a sizing hint; the optional items 4 and 5 can push the list
            // past it, and it grows as needed.
            List<ListItem> items = new ArrayList<>(interests.size() + suggestions.size() + 4);
            // Types 6 and 3 are in FULL_WIDTH_TYPES, so these two leading items span the whole
            // row; the type 3 item carries the title string.
            items.add(new ListItem(6, null));
            items.add(new ListItem(3, TimelineDashboardFragment.this.getString(R.string.feed_list_title)));
            if (showPackageHint()) {
                items.add(new ListItem(4, null));
            }
            if (showPackageBanner()) {
                items.add(new ListItem(5, null));
            }

            // Followed entries are dropped from the suggestions so each interest appears once.
            // Example: interests [A] and suggestions [A, B] give [A, B], which is then sorted.
            List<Interest> filteredSuggestions = CollectionUtils.filter(suggestions, interest -> isNotSelected(interest));
            List<Interest> mergedInterests = CollectionUtils.concatenate(interests, filteredSuggestions);
            // reverseOrder flips rankComparator, so the grid lists items from the highest rank to
            // the lowest.
            Collections.sort(mergedInterests, Collections.reverseOrder(InterestController.rankComparator));

            for (Interest interest : mergedInterests) {
                RecyclingViewHolder.ListItem item;
                // Anything that is not a Site is cast to Topic. Each holder's flag is true only
                // when the interest is in the followed list, and sites use type 2, topics type 1.
                if (interest instanceof Site) {
                    SiteHolder holder = new SiteHolder((Site) interest, interests.contains(interest));
                    item = new ListItem(2, holder);
                    items.add(item);
                } else {
                    TopicHolder holder = new TopicHolder((Topic) interest, interests.contains(interest));
                    item = new ListItem(1, holder);
                    items.add(item);
                }
            }

            // Of the two trailing items, only type 7 spans a full row under
            // FullWidthSpanSizeLookup.
            items.add(new ListItem(0, null));
            items.add(new ListItem(7, null));
            adapter.setItems(items);
        }

        @SuppressWarnings("WeakerAccess") final boolean isNotSelected(Interest interest) {
            return !interests.contains(interest);
        }

        private boolean showPackageBanner() {
            return PackageUtils.shouldShowPackageBanner(TimelineDashboardFragment.this.getContext());
        }

        private boolean showPackageHint() {
            return PackageUtils.shouldShowPackageHint(TimelineDashboardFragment.this.getContext());
        }

        /**
         * Does not call super, so only one toast shows; it still rebuilds from the last known
         * lists so the fixed items and suggestions stay on screen.
         */
        @Override public void onRefreshFailed(VolleyError volleyError) {
            Toast.makeText(TimelineDashboardFragment.this.getContext(), R.string.error_communication, Toast.LENGTH_SHORT).show();
            rebuildItems();
        }

        /**
         * After the base class updates the set and shows the toast, this asks for the followed
         * list again, so a following onRefreshed can rebuild the grid.
         */
        @Override public void onSiteFollowFailed(Site site, boolean previousFollowedState, VolleyError volleyError) {
            super.onSiteFollowFailed(site, previousFollowedState, volleyError);
            interestController.loadInterests();
        }

        @Override public void onTopicFollowFailed(Topic topic, boolean previousFollowedState, VolleyError volleyError) {
            super.onTopicFollowFailed(topic, previousFollowedState, volleyError);
            interestController.loadInterests();
        }
    }
}
