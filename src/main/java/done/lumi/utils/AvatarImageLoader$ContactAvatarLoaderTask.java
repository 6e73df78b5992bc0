package done.lumi.utils;

import android.content.Context;
import android.net.Uri;

import done.lumi.api.contacts.Contact;
import done.lumi.api.contacts.ContactManager;
import done.lumi.layout.AsyncRoundedImageView;

/**
 * Finds a contact through the subclass and returns its photo thumbnail URI for the drawable loader
 * to open.
 */
abstract class AvatarImageLoader$ContactAvatarLoaderTask extends AsyncImageLoader$AsyncDrawableLoaderTask {
    protected ContactManager contactManager;

    public AvatarImageLoader$ContactAvatarLoaderTask(Context context, AsyncRoundedImageView imageView) {
        super(context, imageView);
        this.contactManager = new ContactManager(context);
    }

    @Override
    protected Uri getUri() {
        // Stays null if no contact matches, the contact has no photo, or its thumbnail URI is
        // null.
        Uri uri = null;
        Contact contact = getContact();
        if (contact != null) {
            Uri thumbnailUri = contact.getPhotoThumbnailUri();
            if (contact.hasPhoto() && thumbnailUri != null) {
                uri = thumbnailUri;
            }
        }
        return uri;
    }

    protected abstract Contact getContact();
}
