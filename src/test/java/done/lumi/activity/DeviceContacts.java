package done.lumi.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import done.lumi.datasync.provider.StubProvider;
import done.lumi.preferences.LumiPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the device's contacts provider: a fixed address book of three people, each data
 * row (an e-mail or a phone number) answered whatever the query asks for.
 */
public class DeviceContacts extends StubProvider {
    /**
     * Columns are contact id, display name, MIME type and DATA1, the address or number. Bob and
     * Dan have an e-mail, Eve only a phone number.
     */
    private static final Object[][] ROWS = {
            {1L, "Bob Okafor", Email.CONTENT_ITEM_TYPE, "bob@example.com"},
            {2L, "Dan Reyes", Email.CONTENT_ITEM_TYPE, "dan@example.com"},
            {3L, "Eve Novak", Phone.CONTENT_ITEM_TYPE, "+15550100"},
    };

    /** Puts this address book on the test device; allowed: the user has let the app read and upload it. */
    public static void install(boolean allowed) {
        // Registered under the contacts authority, so every contacts query the app makes is
        // answered here.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // With allowed false the address book is there but unreadable and upload stays off, so the
        // app has to ask first.
        if (allowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            LumiPreferences.forContext(RuntimeEnvironment.getApplication()).setAllowContactsUpload(true);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments and sort order are ignored: every query gets all three rows in this
        // order. The projection must not be null, and columns other than the four below come back
        // null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : ROWS) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case Data.CONTACT_ID: values[i] = row[0]; break;
                    case Data.DISPLAY_NAME: values[i] = row[1]; break;
                    case Data.MIMETYPE: values[i] = row[2]; break;
                    case Data.DATA1: values[i] = row[3]; break;
                    default: values[i] = null;
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }
}
