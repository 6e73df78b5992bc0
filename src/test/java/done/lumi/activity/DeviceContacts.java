package done.lumi.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;

/**
 * Stands in for the device's contacts provider: a fixed address book of three people, each data
 * row (an e-mail or a phone number) answered whatever the query asks for.
 */
public class DeviceContacts extends ContentProvider {
    private static final Object[][] ROWS = {
            {1L, "Bob Okafor", Email.CONTENT_ITEM_TYPE, "bob@example.com"},
            {2L, "Dan Reyes", Email.CONTENT_ITEM_TYPE, "dan@example.com"},
            {3L, "Eve Novak", Phone.CONTENT_ITEM_TYPE, "+15550100"},
    };

    /** Puts this address book on the test device. */
    static void install() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
