/*
 * Projection for the profile data query, with index constants giving each column's position in
 * PROJECTION. The indices must stay in step with the array order. IS_PRIMARY appears twice so
 * email rows read it at index 1 and name rows at index 4.
 */
package done.lumi.utils;

import android.provider.ContactsContract;

interface ProfileQuery {
    String[] PROJECTION = {
            ContactsContract.Data.DATA1,
            ContactsContract.Data.IS_PRIMARY,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.Data.IS_PRIMARY,
            ContactsContract.Data.PHOTO_URI,
            ContactsContract.Data.MIMETYPE,
    };

    int EMAIL_ADDRESS = 0;
    int EMAIL_IS_PRIMARY = 1;
    int FAMILY_NAME = 2;
    int GIVEN_NAME = 3;
    int NAME_IS_PRIMARY = 4;
    int PHOTO_URI = 5;
    int MIMETYPE = 6;

}
