/*
 * Shows a device contact in a compact row and shares the brick when the row is tapped. The same
 * rule picks both the avatar and the share channel: the first e-mail address if there is one,
 * otherwise the first phone number.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.View;

import done.lumi.api.contacts.Contact;
import done.lumi.api.data.Brick;
import done.lumi.sharing.Sharing;
import done.lumi.utils.AvatarImageLoader;

/**
 * Compact row for a device contact; clicking it shares the brick by e-mail, or by SMS when the
 * contact has no e-mail address.
 */
public class ContactShareCompactViewHolder extends PersonCompactViewHolder<Contact> {

    private final Brick brick;

    public ContactShareCompactViewHolder(View view, Activity activity, Brick brick) {
        super(view, activity);
        this.brick = brick;
    }

    @Override
    public void bind(Contact contact) {
        // The listener is set on each bind, so a recycled row always shares with the contact it
        // now shows.
        mView.setOnClickListener(v -> onContactClick(contact, v));

        nameView.setText(contact.getName());

        if (!contact.getEmails().isEmpty()) {
            AvatarImageLoader.loadEmailAvatar(getActivity(), avatarView, contact.getEmails().get(0), true);
        } else {
            // With no e-mail the first phone number is used, so a contact needs at least one of
            // the two.
            AvatarImageLoader.loadPhoneNumberAvatar(getActivity(), avatarView, contact.getPhoneNumbers().get(0), true);
        }
    }

    private void onContactClick(Contact contact, View view) {
        if (!contact.getEmails().isEmpty()) {
            // Same order as the avatar: e-mail when there is any, otherwise SMS to the first
            // number.
            Sharing.shareByEmail(getActivity(), contact.getEmails().get(0), brick);
        } else {
            Sharing.shareBySms(getActivity(), contact.getPhoneNumbers().get(0), brick);
        }
    }
}
