/*
 * Immutable snapshot of the user's profile: identity values (id, username, name, email, web URL)
 * and four flags for profile presence, Twitter link, Twitter write permission and privacy.
 * ProfileManager builds it from stored preferences.
 */
package done.lumi.profile;

public final class UserProfile {
    public final int id;
    public final String username;
    public final String name;
    public final String email;
    public final String webUrl;

    public final boolean hasProfile;
    public final boolean hasTwitterProfile;
    public final boolean hasTwitterWritePermission;
    public final boolean isPrivate;

    /**
     * Creates user profile.
     */
    public UserProfile(int id, String username, String name, String email
        , String webUrl, boolean hasProfile, boolean hasTwitterProfile
        , boolean hasTwitterWritePermission, boolean isPrivate)
    {
        this.id = id;
        this.username = username;
        this.name = name;
        this.email = email;
        this.webUrl = webUrl;

        this.hasProfile = hasProfile;
        this.hasTwitterProfile = hasTwitterProfile;
        this.hasTwitterWritePermission = hasTwitterWritePermission;
        this.isPrivate = isPrivate;
    }

    @Override
    public String toString() {
        // Shows the username followed by the id, e.g. "sam (id=7)"; a null username prints as
        // "null".
        return username + " (id=" + id + ")";
    }
}
