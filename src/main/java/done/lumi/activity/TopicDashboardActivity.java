/*
 * Shows the topics the user follows as a list headed by an "add topic" card, and switches between
 * loading, error and content views while they load. onCreate builds the drawer, toolbar and an
 * empty adapter and shows the loading view. Each onResume requests the followed topics again. The
 * success callback either fills the adapter or, when nothing is followed, opens the add screen or
 * finishes. A retry button and a connectivity receiver both go through reload, but the receiver
 * only does so until the first successful load.
 */
package done.lumi.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.Topic;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.utils.NetworkUtils;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import done.lumi.timeline.TopicActivity;
import done.lumi.api.LumiApi;
import done.lumi.layout.AsyncRoundedImageView;
import done.lumi.utils.AsyncImageLoader;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Dashboard activity; the visibility helpers below share the loading view, the error view and the
 * recycler, so the order in which they are called decides what stays visible.
 */
public class TopicDashboardActivity extends LumiActivity {

    private Toolbar mToolbar;
    private BroadcastReceiver networkReceiver;
    private RecyclerView mRecyclerView;
    private TopicDashboardActivity.TopicRecyclerAdapter topicAdapter;
    private View loadingView, errorView;

    private BurgerHelper burgerHelper;
    private DrawerHelper drawerHelper;

    /**
     * Set true on the first successful load and never reset, so after that a restored network no
     * longer triggers a reload.
     */
    private boolean topicsLoaded = false;
    /**
     * Set from the result of the add-topic screen; it decides whether an empty topic list finishes
     * this screen instead of opening the add screen again.
     */
    private boolean returnedFromAdd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        mToolbar = Views.findById(this, R.id.toolbar);
        DrawerLayout drawerLayout = Views.findById(this, R.id.drawer_layout);
        NavigationView drawerView = Views.findById(this, R.id.drawer_menu);
        drawerHelper = new DrawerHelper(drawerLayout, drawerView);
        burgerHelper = new BurgerHelper(this, getApi(), drawerHelper);
        burgerHelper.setupToolbar(mToolbar);
        burgerHelper.selectMenuItem(R.id.BURGER_TOPIC_LIST);

        ImageManager imageManager = LumiApplication.getInstance().getImageManager();

        // Starts with an empty list, and onTopicsLoaded later replaces the items, so the recycler
        // can be attached before any data arrives.
        topicAdapter = new TopicDashboardActivity.TopicRecyclerAdapter(this, imageManager, Collections.<RecyclingViewHolder.ListItem>emptyList());

        loadingView = findViewById(R.id.loading_indicator);
        errorView = findViewById(R.id.network_error_layout);
        mRecyclerView = Views.findById(this, R.id.dashboard_list);
        mRecyclerView.setAdapter(topicAdapter);
        Views.findById(this, R.id.network_retry_button).setOnClickListener(this::onRetryClicked);

        // The returned receiver is kept so that onDestroy can unregister it.
        networkReceiver = NetworkUtils.registerConnectivityRetry(this, this::onNetworkRestored);
        // Only the loading view is shown here; the actual request is made in onResume, which runs
        // after onCreate.
        showLoading();
    }

    final void onRetryClicked(View view) {
        reload();
    }

    final void onNetworkRestored() {
        // Reloading is skipped once topics have arrived, so a network change doesn't replace a
        // list that is already shown.
        if (!topicsLoaded) {
            reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        burgerHelper.attachToolbar(mToolbar);
        // Runs on every resume, so coming back from the add or topic screens refreshes the list.
        loadTopics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawerHelper.isDrawerOpen()) {
            drawerHelper.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 31337 with RESULT_OK are considered; a missing
        // "backFromTopicAdd" extra counts as false.
        if (requestCode == 31337 && resultCode == Activity.RESULT_OK) {
            returnedFromAdd = data.getBooleanExtra("backFromTopicAdd", false);
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the recycler but leaves the loading view as it is, so callers that want the loading
     * view gone must hide it first.
     */
    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Also makes the recycler visible, so calling this after showLoading leaves both the recycler
     * and the loading view visible.
     */
    private void hideError() {
        errorView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void loadTopics() {
        getApi().getFollowedTopics(this::onTopicsLoaded, this::onTopicsError);
    }

    final void onTopicsLoaded(List<Topic> topics) {
        topicsLoaded = true;
        // With no followed topics, a first visit opens the add screen. If the add screen has
        // already returned with "backFromTopicAdd" true, the activity finishes instead, so the two
        // screens don't keep reopening each other.
        if (topics.isEmpty()) {
            // User is not following topics.
            getApi().cancelRequests();
            if(!returnedFromAdd) {
                TopicAddActivity.start(this);
            }
            else {
                finish();
            }
        } else {
            // The capacity holds one extra slot for the add card; for example, 3 topics give 4
            // items, with the add card at index 0. The values 0 and 1 match the view types handled
            // in TopicRecyclerAdapter.onCreateViewHolder.
            List<RecyclingViewHolder.ListItem> itemList = new ArrayList<>(topics.size() + 1);
            // First item is the "add topic" button, followed by one item per topic.
            itemList.add(new RecyclingViewHolder.ListItem(0, null));
            for (Topic topic : topics) {
                itemList.add(new RecyclingViewHolder.ListItem(1, topic));
            }

            topicAdapter.setItems(itemList);

            hideError();
            showContent();
        }
    }

    final void onTopicsError(VolleyError error) {
        // The order matters: showContent hides the loading view and shows the recycler, then
        // showError hides the recycler again and shows the error layout. Reversing the two calls
        // would leave the recycler visible over the error.
        showContent();
        showError();
    }

    /**
     * Shows the loading view, removes any error layout and starts a new request, whose callbacks
     * then settle the final state.
     */
    private void reload() {
        showLoading();
        hideError();
        loadTopics();
    }

    public static void start(Activity activity) {
        // The intent is built with the application context but started from the given activity.
        activity.startActivity(new Intent(LumiApplication.getContext(), TopicDashboardActivity.class));
    }

    /**
     * Binds one followed topic to a topic_follow_card; tapping the card or its title opens that
     * topic.
     */
    static class TopicViewHolder extends RecyclingViewHolder<Topic> {

        private final ImageManager imageManager;

        private void openTopic(Topic topic) {
            TopicActivity.start(getActivity(), topic);
        }

        final void onItemClick(Topic topic, View view) {
            openTopic(topic);
        }

        private void onTitleClick(Topic topic, View view) {
            openTopic(topic);
        }

        public TopicViewHolder(View rootView, Activity activity, ImageManager imageManager) {
            super(rootView, activity);
            this.imageManager = imageManager;
            this.rootView = rootView;
            this.avatarImage = (AsyncRoundedImageView) rootView.findViewById(R.id.topic_follow_avatar);
            this.titleText = (TextView) rootView.findViewById(R.id.topic_follow_title);
        }

        private View rootView;
        private AsyncRoundedImageView avatarImage;
        private TextView titleText;

        @Override
        public void bind(Topic topic) {
            // When no logo URL is available the loader isn't called, so the avatar keeps whatever
            // image the view already has.
            String logoUrl = LumiApi.getTopicLogoUrl(topic);
            if (logoUrl != null) {
                AsyncImageLoader.load(avatarImage, logoUrl, imageManager, R.drawable.ic_lumi_small_blue);
            }

            titleText.setText(topic.getDisplayName());

            // Both listeners are set again on each bind, so a recycled holder opens the topic it
            // is currently showing.
            rootView.setOnClickListener(v -> onItemClick(topic, v));
            titleText.setOnClickListener(v -> onTitleClick(topic, v));
        }

        static View inflateView(LayoutInflater layoutInflater, ViewGroup parent) {
            return layoutInflater.inflate(R.layout.topic_follow_card, parent, false);
        }

    }

    static class TopicRecyclerAdapter extends SimpleRecyclingAdapter {

        private final ImageManager imageManager;
        private final Activity mActivity;

        public TopicRecyclerAdapter(Activity activity, ImageManager imageManager, List<RecyclingViewHolder.ListItem> list) {
            super(list);
            mActivity = activity;
            this.imageManager = imageManager;
        }

        @Override
        public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view;
            RecyclingViewHolder holder = null;
            // View type 0 is the "add topic" button, 1 is a topic.
            switch (viewType) {
                case 1:
                    view = TopicDashboardActivity.TopicViewHolder.inflateView(layoutInflater, parent);
                    holder = new TopicDashboardActivity.TopicViewHolder(view, mActivity, imageManager);
                    break;
                case 0:
                    view = TopicDashboardActivity.AddButtonViewHolder.inflateView(layoutInflater, parent);
                    holder = new TopicDashboardActivity.AddButtonViewHolder(view, mActivity);
                    break;
            }
            return holder;
        }

    }

    /**
     * The add card reuses the topic card layout. Its icon, text and click handler are set once in
     * the constructor, so bind has nothing to do.
     */
    static class AddButtonViewHolder extends RecyclingViewHolder<Void> {
        public AddButtonViewHolder(View view, final Activity activity) {
            super(view, activity);
            RoundedImageView avatarImage = (RoundedImageView) view.findViewById(R.id.topic_follow_avatar);
            TextView titleText = (TextView) view.findViewById(R.id.topic_follow_title);
            avatarImage.setImageResource(R.drawable.ic_action_add);
            titleText.setText(R.string.topic_add_heading);

            view.setOnClickListener(v -> openAddTopic(activity, v));
        }

        private static void openAddTopic(Activity activity, View view) {
            TopicAddActivity.start(activity);
        }

        @Override
        public void bind(Void unused) {
            // Nothing to do.
        }

        static View inflateView(LayoutInflater layoutInflater, ViewGroup parent) {
            return layoutInflater.inflate(R.layout.topic_follow_card, parent, false);
        }
    }
}
