package done.lumi.profile;

/**
 * Immutable snapshot of a user's profile, with public final fields.
 */
public final class UserProfile {
    public final int id;
    public final String username;
    public final String name;
    public final String photoUrl;
    public final String location;

    public final boolean hasProfile;
    public final boolean hasTwitterProfile;
    public final boolean hasTwitterWritePermission;
    public final boolean isPrivate;

    /**
     * Creates user profile.
     */
    public UserProfile(int id, String username, String name, String photoUrl
        , String location, boolean f1, boolean f2, boolean f3, boolean f4)
    {
        this.id = id;
        this.username = username;
        this.name = name;
        this.photoUrl = photoUrl;
        this.location = location;

        // The flags f1 to f4 map in order to hasProfile, hasTwitterProfile,
        // hasTwitterWritePermission and isPrivate.
        hasProfile = f1;
        hasTwitterProfile = f2;
        hasTwitterWritePermission = f3;
        isPrivate = f4;
    }

    @Override
    public String toString() {
        // Shows only username and id. A null username prints as "null".
        return username + " (id=" + id + ")";
    }
}
