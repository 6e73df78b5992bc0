package done.lumi.utils;

import android.content.Context;

import done.lumi.api.contacts.Contact;
import done.lumi.layout.AsyncRoundedImageView;

/**
 * Matches the contact by email address, using the ContactManager built in the parent constructor.
 */
class AvatarImageLoader$EmailContactAvatarLoaderTask extends AvatarImageLoader$ContactAvatarLoaderTask {
    private String email;

    public AvatarImageLoader$EmailContactAvatarLoaderTask(Context context, String email, AsyncRoundedImageView imageView) {
        super(context, imageView);
        this.email = email;
    }

    @Override
    protected Contact getContact() {
        return this.contactManager.findByEmail(this.email);
    }
}
