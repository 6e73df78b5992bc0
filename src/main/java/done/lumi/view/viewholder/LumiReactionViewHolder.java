/*
 * Shows a user's reaction as a row: name, reaction avatar, a like or skip label, and an optional
 * checkbox. Tapping the row opens the reacting user's profile. Checkbox clicks call toggleFollow
 * with the source given at construction.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.View;

import done.lumi.R;
import done.lumi.activity.ProfileActivity;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.User;
import done.lumi.utils.AvatarImageLoader;

public class LumiReactionViewHolder extends PersonViewHolder {
    @Override
    public void bind(Object data) {
        bindReaction((Reaction) data);
    }

    private final String source;
    private final boolean checkable;

    public LumiReactionViewHolder(View itemView, Activity activity, String source, boolean checkable) {
        super(itemView, activity);

        this.source = source;
        this.checkable = checkable;
    }

    private void onProfileClick(Reaction reaction, View view) {
        ProfileActivity.startWithUser(getActivity(), reaction.user);
    }

    public void bindReaction(final Reaction reaction) {
        mView.setOnClickListener(v -> onProfileClick(reaction, v));

        nameView.setText(reaction.user.name);

        AvatarImageLoader.loadReactionAvatar(avatarView, reaction, api);

        descriptionView.setVisibility(View.VISIBLE);

        // Only LIKE and SKIP get a label; any other action hides the description, which is why it
        // is made visible first for reused rows.
        if (reaction.action == Reaction.Action.LIKE) {
            descriptionView.setText(R.string.like_label);
        } else if (reaction.action == Reaction.Action.SKIP) {
            descriptionView.setText(R.string.skip_label);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        bindCheckBox(reaction.user);
    }

    private void bindCheckBox(final User user) {
        checkBox.setOnClickListener(null);

        // Hidden when the user's me flag is set, or when the holder is checkable and the user is
        // already followed. For example, checkable=true with following=true hides it, while
        // checkable=false with following=true shows it checked.
        if (user.me || (checkable && user.following)) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);

            // Show the user's current state before listening for clicks again
            checkBox.setChecked(user.following);
            checkBox.setOnClickListener(v -> onCheckClick(user, v));
        }
    }

    final void onCheckClick(User user, View view) {
        toggleFollow(getActivity(), api, user, source);
    }
}
