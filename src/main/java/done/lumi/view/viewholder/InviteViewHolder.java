/*
 * Shows one invite suggestion (a Twitter handle, phone number or email) as a row and sends the
 * matching invite. showSuggestion stores the suggestion and fills the name, description and avatar
 * by its source. performInvite later reads that stored suggestion, so a row must be bound before
 * it is tapped. The constructor picks one of two modes: with select-all on, the checkbox is shown
 * and tapping the row does nothing. With it off, tapping the row invites at once.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.View;

import done.lumi.R;
import done.lumi.api.data.User;
import done.lumi.api.data.UserSuggestions.EmailInviteSuggestion;
import done.lumi.api.data.UserSuggestions.InviteSuggestion;
import done.lumi.api.data.UserSuggestions.PhoneNumberInviteSuggestion;
import done.lumi.api.data.UserSuggestions.TwitterInviteSuggestion;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.sharing.Inviting;
import done.lumi.utils.AvatarImageLoader;
import done.lumi.utils.TwitterUtils;

/**
 * A person with a name, description and avatar, that can be clicked to start an invite
 */
public class InviteViewHolder extends PersonViewHolder {
    @Override
    public void bind(Object data) {
        // Throws ClassCastException if the adapter hands over anything that is not an
        // InviteSuggestion.
        showSuggestion((InviteSuggestion) data);
    }

    public interface OnSelectedChangeListener {
        public void onSelectedChanged(int position, boolean isSelected);
    }

    private InviteSuggestion suggestion;
    private OnSelectedChangeListener selectedChangeListener;

    public InviteViewHolder(View itemView, Activity activity, ImageManager imageManager,
            boolean allowSelectAll) {
        super(itemView, activity, imageManager);

        descriptionView.setVisibility(View.VISIBLE);

        if (allowSelectAll) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            // Only wired when select-all is off, so in select-all mode tapping the row never sends
            // an invite.
            mView.setOnClickListener(this::onInviteClick);
        }
    }

    final void onInviteClick(View view) {
        performInvite();
    }

    public void setSelectedChangeListener(OnSelectedChangeListener listener) {
        this.selectedChangeListener = listener;

        // The checkbox click listener is installed here rather than in the constructor, so
        // onCheckChanged never runs before a listener has been given.
        checkBox.setOnClickListener(this::onCheckChanged);
    }

    final void onCheckChanged(View view) {
        // Reports the checkbox state after the click, together with the holder's current adapter
        // position. That position can be RecyclerView.NO_POSITION (-1) if the item was just
        // removed.
        selectedChangeListener.onSelectedChanged(getAdapterPosition(),
                checkBox.isChecked());
    }

    private void performInvite() {
        // The source field decides which subclass the suggestion is cast to; a source other than
        // these three sends nothing.
        if (suggestion.source == User.Source.SUGGESTION_TWITTER) {
            String username = ((TwitterInviteSuggestion) suggestion).handle;
            TwitterUtils.inviteViaTwitter(getActivity(), username);
        } else if (suggestion.source == User.Source.SUGGESTION_PHONE_NUMBER) {
            PhoneNumberInviteSuggestion rec = (PhoneNumberInviteSuggestion) suggestion;
            Inviting.sendSmsInvite(getActivity(), rec.phoneNumber);
        } else if (suggestion.source == User.Source.SUGGESTION_EMAIL) {
            EmailInviteSuggestion rec = (EmailInviteSuggestion) suggestion;
            Inviting.sendEmailInvite(getActivity(), rec.getName(), rec.email);
        }
    }

    public void setSelected(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void showSuggestion(InviteSuggestion recommendation) {
        this.suggestion = recommendation;

        nameView.setText(recommendation.getName());
        // Already-invited suggestions get a disabled row, and a disabled view does not turn taps
        // into clicks, so they cannot be invited again from the row.
        mView.setEnabled(!recommendation.invited);

        switch (recommendation.source) {
            case SUGGESTION_TWITTER: {
                TwitterInviteSuggestion rec = (TwitterInviteSuggestion) recommendation;

                String text = getActivity().getString(R.string.twitter_message, rec.handle);
                descriptionView.setText(text);

                AvatarImageLoader.setTwitterAvatar(avatarView, rec.profileImageUrl, getImageManager());
                break;
            }
            case SUGGESTION_PHONE_NUMBER: {
                PhoneNumberInviteSuggestion rec = (PhoneNumberInviteSuggestion) recommendation;

                String text = rec.phoneNumber;
                descriptionView.setText(text);

                AvatarImageLoader.loadPhoneNumberAvatar(getActivity(), avatarView, text, true);
                break;
            }
            case SUGGESTION_EMAIL: {
                EmailInviteSuggestion rec = (EmailInviteSuggestion) recommendation;

                String text = rec.email;
                descriptionView.setText(text);

                AvatarImageLoader.loadEmailAvatar(getActivity(), avatarView, text, true);
                break;
            }
        }
    }
}
