/*
 * Binds a follow suggestion: the user's name, avatar, a label of the topics they share, and a
 * follow toggle. Tapping the toggle calls toggleFollow straight away with the source given at
 * construction.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.View;

import done.lumi.api.data.User;
import done.lumi.api.data.UserSuggestions.FollowSuggestion;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.utils.AvatarImageLoader;

/**
 * A suggested person with the topics they share and a follow toggle that follows or unfollows at
 * once.
 */
public class FollowSuggestionButtonViewHolder extends PersonViewHolder<FollowSuggestion> {

    private final String source;

    public FollowSuggestionButtonViewHolder(View view, Activity activity, String source, ImageManager imageManager) {
        super(view, activity, imageManager);
        this.source = source;
        // The toggle is shown once here; bind only sets its state.
        followToggle.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(FollowSuggestion suggestion) {
        final User user = suggestion.user;

        nameView.setText(user.name);
        AvatarImageLoader.loadAvatarForUser(avatarView, user, api);
        descriptionView.setText(topicsLabel(getActivity(), suggestion.topics));

        // The toggle starts from the user's current following flag.
        followToggle.setChecked(user.following);
        followToggle.setOnClickListener(v -> onFollowClick(user, v));
    }

    final void onFollowClick(User user, View view) {
        // The source given at construction is passed along with the follow change.
        toggleFollow(getActivity(), api, user, source);
    }
}
