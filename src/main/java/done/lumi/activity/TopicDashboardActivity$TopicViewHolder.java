package done.lumi.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import done.lumi.R;
import done.lumi.activity.swipe.TopicActivity;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Topic;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.AsyncRoundedImageView;
import done.lumi.utils.AsyncImageLoader;
import done.lumi.view.viewholder.RecyclingViewHolder;

/**
 * Topic row showing the logo and name; clicking the row or the title opens the topic.
 */
class TopicDashboardActivity$TopicViewHolder extends RecyclingViewHolder<Topic> {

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

    public TopicDashboardActivity$TopicViewHolder(View rootView, Activity activity, ImageManager imageManager) {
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
        // When there is no logo URL the avatar is left untouched, so a recycled holder can still
        // show the previous topic's image.
        String logoUrl = LumiApi.getTopicLogoUrl(topic);
        if (logoUrl != null) {
            AsyncImageLoader.load(avatarImage, logoUrl, imageManager, R.drawable.ic_lumi_small_blue);
        }

        titleText.setText(topic.getDisplayName());

        // Listeners are replaced on each bind so clicks always go to the topic currently bound.
        rootView.setOnClickListener(v -> onItemClick(topic, v));
        titleText.setOnClickListener(v -> onTitleClick(topic, v));
    }

    static View inflateView(LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.topic_follow_card, parent, false);
    }

}
