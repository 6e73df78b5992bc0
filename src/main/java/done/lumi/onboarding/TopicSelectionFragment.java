/*
 * Onboarding screen that lists popular topics, with buttons to skip to the personal timeline or
 * retry after a failed load. loadTopics shows the progress bar and asks the API for popular
 * topics. On success each topic becomes an unselected list item and the list is shown; on failure
 * the error message is shown. Each of the three show methods makes exactly one of the progress
 * bar, list and error view visible. The API is owned by this fragment, so onDestroy cancels its
 * pending requests.
 */
package done.lumi.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Topic;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.timeline.PersonalTimelineListActivity;
import done.lumi.topic.TopicHolder;
import done.lumi.topic.TopicViewHolder;
import done.lumi.utils.Views;
import done.lumi.view.RecyclerViewDividerDecoration;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicSelectionFragment extends Fragment {

    private LumiApi api;
    private View emptyView;
    private ProgressBar progressBar;
    private RecyclerView mRecyclerView;
    private ItemsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.api = LumiApplication.getInstance().createApiWithOwner(getContext(), this);

        final View root = inflater.inflate(R.layout.fragment_onboarding_topics, container, false);

        this.progressBar = Views.findById(root, R.id.progress_bar);

        this.mRecyclerView = Views.findById(root, R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new RecyclerViewDividerDecoration(getContext()));
        this.adapter = new ItemsAdapter(getActivity(), LumiApplication.getInstance().getImageManager());
        mRecyclerView.setAdapter(adapter);

        Button skipButton = Views.findById(root, R.id.button_skip);
        skipButton.setOnClickListener(this::openTimelineAndFinish);

        this.emptyView = Views.findById(root, R.id.error_message);
        Button retryButton = Views.findById(root, R.id.retry_button);
        retryButton.setOnClickListener(this::onRetryClicked);

        // The first load starts once all three state views are found, because showLoading uses
        // each of them.
        loadTopics();

        return root;
    }

    /*package*/ final void openTimelineAndFinish(View button) {
        PersonalTimelineListActivity.start(getActivity());
        getActivity().finish();
    }

    /*package*/ final void onRetryClicked(View button) {
        // Retrying only starts a new load; loadTopics switches the screen back to the loading
        // state.
        loadTopics();
    }

    private void loadTopics() {
        showLoading();

        api.getPopularTopics(
                response -> onTopicsLoaded(((List<Topic>) response)),
                error -> onTopicsLoadFailed(error)
        );
    }

    /*package*/ final void onTopicsLoaded(List<Topic> response) {
        List<RecyclingViewHolder.ListItem> topics = new ArrayList<>(response.size());

        for (Topic topic : response) {
            // Every topic starts unselected and uses view type 0.
            final RecyclingViewHolder.ListItem item = new RecyclingViewHolder.ListItem(0, new TopicHolder(topic, false));
            topics.add(item);
        }
        // The whole item list is replaced, so a retry after success does not add duplicate rows.
        adapter.setItems(topics);

        showTopics();
    }

    /*package*/ final void onTopicsLoadFailed(VolleyError error) {
        showError();
    }

    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showTopics() {
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        progressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        api.cancelRequests();
    }

    /**
     * Always creates a TopicViewHolder, whatever the view type, sharing the activity and image
     * manager across rows.
     */
    private static class ItemsAdapter extends SimpleRecyclingAdapter {

        private final Activity mActivity;
        private final ImageManager imageManager;

        ItemsAdapter(Activity activity, ImageManager imageManager) {
            super(Collections.emptyList());
            this.mActivity = activity;
            this.imageManager = imageManager;
        }

        @Override
        public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View root = TopicViewHolder.createView(inflater, parent);
            return new TopicViewHolder(root, mActivity, imageManager);
        }
    }
}
