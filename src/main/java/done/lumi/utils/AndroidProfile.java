package done.lumi.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Android profile data class
 */
public class AndroidProfile {
    private Uri avatarUri;
    /**
     * Sets drop duplicates, so repeated rows from the profile query add nothing.
     */
    private Set<String> emails = new HashSet<>();
    private Set<String> names = new HashSet<>();
    private String primaryName;
    private String primaryEmail;

    @Override
    public String toString() {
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
            // Without a primary, the first entry of an unordered set is returned, so the choice is
            // arbitrary among several names.
            return names.isEmpty() ? null : names.get(0);
        }
    }

    public String getPrimaryEmail() {
        if (primaryEmail != null) {
            return primaryEmail;
        } else {
            List<String> emails = getEmails();
            if (emails.isEmpty()) return null;

            // Sorts a copy, so the stored set is untouched; gmail addresses come first.
            AndroidProfileUtils.sortEmails(emails);
            return emails.get(0);
        }
    }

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

    /**
     * Returns a new list each time, so callers may sort or change it freely.
     */
    public List<String> getEmails() {
        return new ArrayList<>(emails);
    }

    public List<String> getNames() {
        return new ArrayList<>(names);
    }
}
