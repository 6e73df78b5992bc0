/*
 * Holds a contact's name, e-mail addresses, phone numbers and photo details as ContactManager
 * reads them, for ContactsJson to serialise. The fields are final, but the lists are stored as
 * passed, not copied, so later changes to them show through the getters.
 */
package done.lumi.api.contacts;

import android.net.Uri;

import java.util.List;

/**
 * A device contact with the e-mail addresses and phone numbers it holds.
 */
public class Contact {
    private final String name;
    private final List<String> emails;
    private final List<String> phoneNumbers;
    /**
     * ContactManager sets hasPhoto from a non-null, non-zero photo id, and leaves the thumbnail
     * URI null when the provider has none.
     */
    private final boolean hasPhoto;
    private final Uri photoThumbnailUri;

    public Contact(String name, List<String> emails, List<String> phoneNumbers, boolean hasPhoto, Uri photoThumbnailUri) {
        this.name = name;
        this.emails = emails;
        this.phoneNumbers = phoneNumbers;
        this.hasPhoto = hasPhoto;
        this.photoThumbnailUri = photoThumbnailUri;
    }

    public String getName() {
        return name;
    }

    public List<String> getEmails() {
        return emails;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public boolean hasPhoto() {
        return hasPhoto;
    }

    public Uri getPhotoThumbnailUri() {
        return photoThumbnailUri;
    }
}
