/*
 * Builds a profile of the device owner from the Contacts profile. It reads that profile's email,
 * structured-name and photo rows into an AndroidProfile. When no email row exists, it falls back
 * to the emails of the device's Google accounts. getProfile returns null when READ_CONTACTS is
 * missing on API 23 or later, and loadProfile returns null when the query yields no cursor, so
 * callers must handle null from both. AndroidProfile keeps de-duplicated sets and returns a
 * primary value when one was marked, otherwise a chosen fallback.
 */
package done.lumi.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AndroidProfileUtils {
    private static AccountManager getAccountManager(Context context) {
        return (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    }

    private static List<Account> getGoogleAccounts(Context context) {
        // Only accounts of type "com.google" are returned, copied into a mutable list.
        Account[] accounts = getAccountManager(context).getAccountsByType("com.google");
        List<Account> accountList = new ArrayList<>(accounts.length);
        Collections.addAll(accountList, accounts);
        return accountList;
    }

    /**
     * Finds e-mail addresses of Google accounts (in lowercase and limited to valid addresses).
     * @param context Android context
     * @return list of found emails
     */
    static List<String> getGoogleEmails(Context context) {
        List<String> emails =  new ArrayList<>();
        for (Account account : getGoogleAccounts(context)) {
            // The name is lowercased with the default locale and trimmed before validation.
            // Duplicates are not removed here; addEmail's set removes them later.
            String email = account.name.toLowerCase(Locale.getDefault()).trim();
            if (isValidEmail(email)) {
                emails.add(email);
            }
        }
        return emails;
    }

    static void sortEmails(List<String> emails) {
        Collections.sort(emails, (email1, email2)
                -> compareEmails(email1, email2));
    }

    /**
     * Compares e-mails. Google e-mail addresses are preferred.
     * @return -1 if email1 should be at the beginning, 1 if email2 should be at the front, 0 if
     * they are the same.
     */
    static int compareEmails(String email1, String email2) {
        // Equal strings are checked first, so comparing an address with itself yields 0 before the
        // gmail rule can return -1.
        if (email1.equals(email2)) {
            return 0;
        } else {
            if (email1.endsWith("@gmail.com")) {
                return -1;
            } else if (email2.endsWith("@gmail.com")) {
                return 1;
            } else {
                return email1.compareTo(email2);
            }
        }
    }

    private static boolean isValidEmail(String email) {
        // matches() requires the whole trimmed string to fit the platform email pattern, not just
        // a substring.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static AndroidProfile getProfile(Context context) {
        boolean pass =
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED;
        // Below API 23 a failed permission check does not stop loading; only from M onward does a
        // missing grant return null.
        if (!pass && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the contacts permission the profile cannot be read
            return null;
        }

        return loadProfile(context);
    }

    public static AndroidProfile loadProfile(Context context) {
        AndroidProfile profile = new AndroidProfile();

        // This points at the data rows of the device owner's own profile contact, not at the
        // general contacts table.
        Uri uri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        // The three "?" placeholders are filled in order from the selection arguments, so only
        // email, name and photo rows come back.
        Cursor cursor = context.getContentResolver().query(
                uri, ProfileQuery.PROJECTION,
                ContactsContract.Data.MIMETYPE + "= ? OR " +
                        ContactsContract.Data.MIMETYPE + "= ? OR " +
                        ContactsContract.Data.MIMETYPE + "= ?",
                new String[] {
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                },
                null);

        if (cursor == null) {
            Log.w("AndroidProfileUtils", "Received null cursor, aborting.");
            return null;
        }

        // Pick the primary e-mail. If that's not available, pick a Google one. If there is
        // none of those, there is no e-mail address for this device.
        while (cursor.moveToNext()) {
            // The MIME type decides how the shared columns are read. For example, column 1 and
            // column 4 are both IS_PRIMARY but are read for different row kinds.
            String mime = cursor.getString(ProfileQuery.MIMETYPE);
            switch (mime) {
                case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                    // Multiple e-mails may be available, and they must be checked out.
                    String email = cursor.getString(ProfileQuery.EMAIL_ADDRESS);
                    // Any positive IS_PRIMARY counts as primary. If several rows are primary, the
                    // last one read wins.
                    boolean emailPrimary = cursor.getInt(ProfileQuery.EMAIL_IS_PRIMARY) > 0;
                    profile.addEmail(email, emailPrimary);
                    break;
                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                    String given = cursor.getString(ProfileQuery.GIVEN_NAME);
                    String family = cursor.getString(ProfileQuery.FAMILY_NAME);
                    boolean namePrimary = cursor.getInt(ProfileQuery.NAME_IS_PRIMARY) > 0;
                    // A row with neither name part is skipped. A missing part becomes "" and trim
                    // drops the leftover space, so given "Ann" with a null family name gives
                    // "Ann".
                    if (given != null || family != null) {
                        if (given == null) given = "";
                        if (family == null) family = "";
                        profile.addName((given + " " + family).trim(), namePrimary);
                    }
                    break;
                case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                    String photoUri = cursor.getString(ProfileQuery.PHOTO_URI);
                    if (photoUri != null) {
                        // setAvatar overwrites, so the last photo row with a non-null URI is kept.
                        profile.setAvatar(Uri.parse(photoUri));
                    }
                    break;
            }
        }

        // The fallback runs only when the profile supplied no email. Google emails are added as
        // non-primary, so getPrimaryEmail picks among them by sorting.
        if (profile.getEmails().isEmpty()) {
            for (String email : getGoogleEmails(context)) {
                profile.addEmail(email, false);
            }
        }

        cursor.close();
        return profile;
    }

    /**
     * Android profile data class
     */
    public static class AndroidProfile {
        /**
         * The sets drop duplicate names and emails. The primary fields stay null until a row
         * marked primary arrives.
         */
        private Uri avatarUri;
        private Set<String> emails = new HashSet<>();
        private Set<String> names = new HashSet<>();
        private String primaryName;
        private String primaryEmail;

        @Override
        public String toString() {
            // Only whether an avatar exists is printed, not its URI.
            return "AndroidProfile(" +
                    "primaryName='" + getPrimaryName() + "', " +
                    "primaryEmail='" + getPrimaryEmail() + "', " +
                    "avatar='" + (avatarUri != null) + "')";
        }

        public String getPrimaryName() {
            if (primaryName != null) {
                return primaryName;
            } else {
                List<String> names = getNames();
                // With no primary name, the first element of a list copied from a HashSet is
                // returned, so which name is chosen is not defined by insertion order.
                return names.isEmpty() ? null : names.get(0);
            }
        }

        public String getPrimaryEmail() {
            if (primaryEmail != null) {
                return primaryEmail;
            } else {
                List<String> emails = getEmails();
                if (emails.isEmpty()) return null;

                // This sorts the copy returned by getEmails, leaving the stored set unchanged.
                AndroidProfileUtils.sortEmails(emails);
                return emails.get(0);
            }
        }

        /**
         * A primary email is also added to the set, so getEmails always includes it.
         */
        void addEmail(String email, boolean isPrimary) {
            if (isPrimary) {
                this.primaryEmail = email;
                this.emails.add(email);
            } else {
                this.emails.add(email);
            }
        }

        void addName(String name, boolean isPrimary) {
            if (isPrimary) {
                this.primaryName = name;
            }
            this.names.add(name);
        }

        void setAvatar(Uri avatar) {
            this.avatarUri = avatar;
        }

        public List<String> getEmails() {
            // Each call returns a fresh list, so callers may sort or change it without touching
            // the profile.
            return new ArrayList<>(emails);
        }

        public List<String> getNames() {
            return new ArrayList<>(names);
        }
    }
}
