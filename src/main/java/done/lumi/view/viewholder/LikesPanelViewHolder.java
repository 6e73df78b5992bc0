/*
 * Binds a user paired with the topics they liked into a likes-panel row. Tapping the row opens
 * their profile, the description lists the liked topics, and the checkbox shows the user's
 * following flag. Each checkbox click calls toggleFollow with the source given at construction.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.View;

import done.lumi.activity.ProfileActivity;
import done.lumi.api.data.Topic;
import done.lumi.api.data.User;
import done.lumi.slidingpanel.SlidingUpPanelFragment;
import done.lumi.utils.AvatarImageLoader;

import java.util.List;

/**
 * A person in the likes panel, with the topics they liked and a checkable toggle.
 */
public class LikesPanelViewHolder extends PersonViewHolder {
    @Override
    public void bind(Object data) {
        bindContainer((SlidingUpPanelFragment.UserTopicContainer) data);
    }

    private final String source;

    public LikesPanelViewHolder(View itemView, Activity activity, String source) {
        super(itemView, activity);

        this.source = source;
    }

    public void bindContainer(SlidingUpPanelFragment.UserTopicContainer pair) {
        final User user = pair.user;
        List<Topic> likedTopics = pair.topics;

        // The lambda captures this binding's user, so a recycled row opens the profile of whoever
        // it shows now.
        mView.setOnClickListener(v -> onProfileClick(user, v));

        nameView.setText(user.name);

        AvatarImageLoader.loadAvatarForUser(avatarView, user, api);

        // With no liked topics, the description is removed from the layout instead of showing an
        // empty label.
        if (likedTopics.isEmpty()) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(topicsLabel(getActivity(), likedTopics));
        }

        bindCheckBox(user);
    }

    final void onProfileClick(User user, View view) {
        ProfileActivity.startWithUser(getActivity(), user);
    }

    private void bindCheckBox(final User user) {
        // The old listener captured the previously bound user, so it is dropped before the
        // checkbox is updated for this one.
        checkBox.setOnClickListener(null);
        checkBox.setVisibility(View.VISIBLE);

        // Show the user's current state before listening for clicks again
        checkBox.setChecked(user.following);
        checkBox.setOnClickListener(v -> onActionClick(user, v));
    }

    final void onActionClick(User user, View v) {
        toggleFollow(getActivity(), api, user, source);
    }
}
