package done.lumi.utils;

import android.content.Context;

import done.lumi.api.contacts.Contact;
import done.lumi.layout.AsyncRoundedImageView;

/**
 * Matches the contact by phone number, using the ContactManager built in the parent constructor.
 */
class AvatarImageLoader$PhoneNumberContactAvatarLoaderTask extends AvatarImageLoader$ContactAvatarLoaderTask {
    private String phoneNumber;

    public AvatarImageLoader$PhoneNumberContactAvatarLoaderTask(Context context, String phoneNumber, AsyncRoundedImageView imageView) {
        super(context, imageView);
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected Contact getContact() {
        return this.contactManager.findByPhone(this.phoneNumber);
    }
}
