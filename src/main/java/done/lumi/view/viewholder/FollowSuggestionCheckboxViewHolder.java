package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.View;

import done.lumi.api.data.User;
import done.lumi.api.data.UserSuggestions.FollowSuggestion;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.utils.AvatarImageLoader;

/**
 * A suggested person with the topics they share and a checkbox. The checkbox only marks the user
 * as selected; the screen follows the selected users later.
 */
public class FollowSuggestionCheckboxViewHolder extends PersonViewHolder<FollowSuggestion> {

    public interface CheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    private CheckedChangeListener checkedChangeListener;

    public FollowSuggestionCheckboxViewHolder(View view, Activity activity, ImageManager imageManager) {
        super(view, activity, imageManager);
        // Made visible once here; bind only sets its state.
        checkBox.setVisibility(View.VISIBLE);
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void bind(FollowSuggestion suggestion) {
        final User user = suggestion.user;

        nameView.setText(user.name);
        AvatarImageLoader.loadAvatarForUser(avatarView, user, api);
        descriptionView.setText(topicsLabel(getActivity(), suggestion.topics));

        // Set from the user on every bind, so a recycled row shows this user's choice.
        checkBox.setChecked(user.selected);
        checkBox.setOnClickListener(v -> onCheckClick(user, v));
    }

    /**
     * The selection is kept on the user, so it survives the row being recycled.
     */
    final void onCheckClick(User user, View view) {
        // Read in the click handler, after the checkbox has already toggled itself.
        user.selected = checkBox.isChecked();
        // The listener must be set before the first click; a null listener would throw here.
        checkedChangeListener.onCheckedChanged(user.selected);
    }
}
