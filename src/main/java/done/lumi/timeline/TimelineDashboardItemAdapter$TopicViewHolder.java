package done.lumi.timeline;

import android.app.Activity;
import android.view.View;

import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Topic;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.topic.TopicHolder;
import done.lumi.utils.AsyncImageLoader;

/**
 * Recommendation row for a topic; the check state is TopicHolder.pinned.
 */
class TimelineDashboardItemAdapter$TopicViewHolder extends TimelineDashboardItemAdapter$RecommendationSourceViewHolder<TopicHolder> {
    public TimelineDashboardItemAdapter$TopicViewHolder(View view, Activity activity,
                                                        InterestController interestController, ImageManager imageManager, boolean openOnClick) {
        super(view, activity, interestController, imageManager, openOnClick);
        applyTypeface();
    }

    @Override
    public void bind(TopicHolder item) {
        bindTopic(item);
    }

    /**
     * Listeners are set again on every bind so they capture the current item of a recycled holder.
     * With no logo URL the image view is left as it was.
     */
    public void bindTopic(final TopicHolder item) {
        final Topic topic = item.topic;
        String logoUrl = LumiApi.getTopicLogoUrl(topic);
        if (logoUrl != null) {
            AsyncImageLoader.load(imageView, logoUrl, imageManager, android.R.color.transparent);
        }
        titleView.setText(topic.getDisplayName());
        toggle.setChecked(item.pinned);
        // The accent color comes from the display name's hash, so the same name always gets the
        // same color.
        applyAccentColor(topic.getDisplayName().hashCode());
        // With openOnClick the row opens the topic and only the toggle changes pinning; otherwise
        // both change it.
        if (openOnClick) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDetailClick(topic, view);
                }
            });
        } else {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCheckClick(item, view);
                }
            });
        }
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToggleClick(item, view);
            }
        });
        // An empty result, from a duration under one second, zero or negative, clears both
        // subtitle and detail.
        final String duration = TimelineDashboardItemAdapter.formatDuration(getActivity(), topic.getDuration(), "");
        if (!duration.isEmpty()) {
            subtitleView.setText(R.string.listeningSuggestion);
            detailView.setText(duration);
        } else {
            subtitleView.setText("");
            detailView.setText("");
        }
    }

    final void onDetailClick(Topic topic, View view) {
        openTopic(topic);
    }

    private void onToggleClick(TopicHolder item, View view) {
        toggleTopic(item);
    }
    
    final void onCheckClick(TopicHolder item, View view) {
        toggleTopic(item);
    }

    /**
     * Flips the pinned flag stored in the list item, so later binds show it, then updates the
     * toggle and calls follow or unfollow to match.
     */
    private void toggleTopic(TopicHolder item) {
        final Topic topic = item.topic;
        item.pinned = !item.pinned;
        toggle.setChecked(item.pinned);
        if (item.pinned) {
            interestController.followTopic(topic);
        } else {
            interestController.unfollowTopic(topic);
        }
    }

    private void openTopic(Topic topic) {
        TopicActivity.start(getActivity(), topic);
    }
}
