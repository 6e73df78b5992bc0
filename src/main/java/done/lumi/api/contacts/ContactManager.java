/*
 * Queries the contacts provider's Data table for e-mail and phone rows and folds them, by contact
 * id, into Contact objects. Each public list method differs only in its extra selection and sort
 * order. The find methods first resolve a contact id through a lookup URI, then run the same
 * grouped query for that id. The permission is checked on every call, so a grant or revoke takes
 * effect at once.
 */
package done.lumi.api.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.content.ContextCompat;

import done.lumi.preferences.LumiPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads contacts that have an e-mail address or a phone number from the Android contacts
 * provider. Without the READ_CONTACTS permission every lookup finds nothing.
 */
public class ContactManager {
    /**
     * The query reads these columns by index: 0 contact id, 1 name, 2 photo id, 3 thumbnail URI, 4
     * MIME type, 5 the address or number.
     */
    private static final String[] PROJECTION = {
            Data.CONTACT_ID, Data.DISPLAY_NAME, Data.PHOTO_ID, Data.PHOTO_THUMBNAIL_URI, Data.MIMETYPE, Data.DATA1
    };
    /**
     * query always fills these two placeholders first, with the e-mail and phone MIME types, so a
     * caller's arguments bind to the placeholders after them.
     */
    private static final String KINDS = Data.MIMETYPE + " IN (?, ?)";

    private final Context context;

    public ContactManager(Context context) {
        this.context = context;
    }

    public List<Contact> getAllContacts() {
        return query(null, null, Data.DISPLAY_NAME);
    }

    /**
     * Contacts changed since the last check for contacts who joined.
     */
    public List<Contact> getModifiedContacts() {
        // The provider's timestamp is in milliseconds, so the date is passed as its getTime value
        // in string form.
        Date since = LumiPreferences.forContext(context).getLastJoinSyncDate();
        return query(Data.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?", new String[]{String.valueOf(since.getTime())},
                Data.DISPLAY_NAME);
    }

    /**
     * Contacts ever contacted, the most recent first.
     */
    public List<Contact> getRecentContacts() {
        // A contact never contacted has 0 here and is left out.
        return query(Data.LAST_TIME_CONTACTED + " > 0", null, Data.LAST_TIME_CONTACTED + " DESC");
    }

    /**
     * At most limit contacts, the most often contacted first.
     */
    public List<Contact> getTopContacts(int limit) {
        List<Contact> contacts = query(null, null, Data.TIMES_CONTACTED + " DESC, " + Data.DISPLAY_NAME);
        // The limit is applied only after every contact is read. With 50 contacts and a limit of
        // 10, the first 10 are copied into a new list, so the result does not keep a view onto the
        // full one.
        return contacts.size() > limit ? new ArrayList<>(contacts.subList(0, limit)) : contacts;
    }

    public Contact findByEmail(String email) {
        // E-mail lookup rows are Data rows, so their contact id is in CONTACT_ID. PhoneLookup rows
        // are contacts, so the contact id is their _ID.
        return findContact(Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(email)), Data.CONTACT_ID);
    }

    public Contact findByPhone(String phoneNumber) {
        return findContact(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), PhoneLookup._ID);
    }

    /**
     * Returns null when the permission is missing, when no row matches, or when the grouped query
     * finds no e-mail or phone rows for the id.
     */
    private Contact findContact(Uri lookupUri, String contactIdColumn) {
        if (!canRead()) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(lookupUri, new String[]{contactIdColumn}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactId = null;
        try {
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (contactId == null) {
            return null;
        }
        // Without a sort order the provider's default order applies; only the first contact is
        // used anyway.
        List<Contact> contacts = query(Data.CONTACT_ID + " = ?", new String[]{contactId}, null);
        return contacts.isEmpty() ? null : contacts.get(0);
    }

    /**
     * One Contact per contact id, in the order its first row comes in.
     */
    private List<Contact> query(String selection, String[] selectionArgs, String sortOrder) {
        if (!canRead()) {
            return Collections.emptyList();
        }
        List<String> args = new ArrayList<>();
        args.add(Email.CONTENT_ITEM_TYPE);
        args.add(Phone.CONTENT_ITEM_TYPE);
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        // getModifiedContacts, for example, sends "mimetype IN (?, ?) AND timestamp > ?" with the
        // arguments [e-mail type, phone type, milliseconds].
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, PROJECTION,
                selection == null ? KINDS : KINDS + " AND " + selection, args.toArray(new String[args.size()]), sortOrder);
        if (cursor == null) {
            return Collections.emptyList();
        }

        // The linked map keeps the order in which each id first appears, so the query's sort order
        // carries over into the result even when a contact's rows are not adjacent.
        Map<Long, ContactRows> rows = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                ContactRows contact = rows.get(id);
                if (contact == null) {
                    String thumbnail = cursor.getString(3);
                    // Name, photo flag and thumbnail come from the contact's first row only; later
                    // rows only add addresses or numbers.
                    contact = new ContactRows(cursor.getString(1), !cursor.isNull(2) && cursor.getLong(2) != 0,
                            thumbnail != null ? Uri.parse(thumbnail) : null);
                    rows.put(id, contact);
                }
                String value = cursor.getString(5);
                // A row with no value still creates its contact, so a Contact can have empty
                // lists. The kind filter lets only e-mail and phone rows through, so any row that
                // is not e-mail is a phone number.
                if (value != null) {
                    (Email.CONTENT_ITEM_TYPE.equals(cursor.getString(4)) ? contact.emails : contact.phoneNumbers).add(value);
                }
            }
        } finally {
            cursor.close();
        }

        List<Contact> contacts = new ArrayList<>(rows.size());
        for (ContactRows contact : rows.values()) {
            // The accumulated lists are handed over as they are, not copied.
            contacts.add(new Contact(contact.name, contact.emails, contact.phoneNumbers, contact.hasPhoto, contact.thumbnail));
        }
        return contacts;
    }

    private boolean canRead() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A mutable accumulator for one contact id while the cursor is scanned.
     */
    private static class ContactRows {
        final String name;
        final boolean hasPhoto;
        final Uri thumbnail;
        final List<String> emails = new ArrayList<>();
        final List<String> phoneNumbers = new ArrayList<>();

        ContactRows(String name, boolean hasPhoto, Uri thumbnail) {
            this.name = name;
            this.hasPhoto = hasPhoto;
            this.thumbnail = thumbnail;
        }
    }
}
