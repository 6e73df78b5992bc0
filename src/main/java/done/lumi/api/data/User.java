/*
 * Models a person shown in the app, built either from a server JSON object or from a Parcel, and
 * compared for equality by id, source and name together. fromJson reads the wire fields, maps the
 * source string to a Source constant, and derives following and the Twitter-only fields from that
 * source. writeToParcel and CREATOR.readFromParcel must keep the same field order. Source travels
 * through a Parcel by enum constant name, while JSON uses the lowercase source string held in each
 * Source.
 */
package done.lumi.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable, Serializable {

    /**
     * A negative value means the user has no id: fromJson stores -1 when the "id" key is absent,
     * and hasId then reports false.
     */
    public final int id;
    public final String name;
    public final boolean me;
    public Source source;
    public String twitterScreenName;
    public boolean stranger;
    public boolean following;
    /**
     * Whether the user is picked in a list of suggestions to follow; not sent or parcelled.
     */
    public boolean selected;

    public User(int id, String name, boolean me) {
        this.source = Source.UNKNOWN;
        this.stranger = false;
        this.following = false;
        this.id = id;
        this.name = name;
        this.me = me;
    }

    public User(int id, String name) {
        this(id, name, false);
    }

    public boolean hasId() {
        return id >= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof User) {
            User user = (User) o;
            // The same id under two different sources counts as two different users.
            return id == user.id
                && source == user.source
                && name.equals(user.name);
        }
        return false;
    }

    @Override
    public String toString() {
        return "User{"
            + "id=" + id
            + " name=" + name
            + " me=" + me
            + " source=" + source
            + "}";
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal users hash alike. For name
        // "Ann", source REACTION_ME and id 7, the string hashed is "Annme7".
        return (name + source.getSource() + id).hashCode();
    }

    public static User fromJson(JSONObject object) throws JSONException {
        Integer id = object.has("id") ? object.getInt("id") : -1;
        // getString throws JSONException when "source" is missing, so every parsed user must carry
        // a source. Unrecognised values become UNKNOWN.
        Source userSource = Source.fromSource(object.getString("source"));
        String twitterScreenName = object.optString("twitterScreenName", null);
        boolean stranger = object.optBoolean("stranger", false);
        String name = object.optString("name", "@" + twitterScreenName);

        boolean me = object.optBoolean("me", false);
        User user = new User(id, name, me);
        user.source = userSource;
        // Following is derived only from the source; fromJson reads no "following" key.
        user.following = (user.source == Source.REACTION_FOLLOWING);
        // The screen name and stranger are kept only for external Twitter users. For every other
        // source they stay at their defaults, null and false.
        if(user.source == Source.REACTION_EXTERNAL_TWITTER) {
            user.twitterScreenName = twitterScreenName;
            user.stranger = stranger;
        }
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A Parcel has no field names, so this order must match readFromParcel exactly. selected
        // is not written and reads back as false.
        out.writeValue(id);
        out.writeString(name);
        // Writes the enum constant name rather than the wire string, so the reader restores it
        // with valueOf.
        out.writeString(source.name());
        out.writeString(twitterScreenName);
        out.writeValue(stranger);
        // me travels as a one-element boolean array, which the reader rebuilds with
        // createBooleanArray and reads at index 0.
        out.writeBooleanArray(new boolean[] {me});
        out.writeValue(following);
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return newUserArray(i);
        }

        public User readFromParcel(Parcel in) {
            // Reads in exactly the order writeToParcel writes: id, name, source, screen name,
            // stranger, me, following.
            int id = (Integer) in.readValue(Integer.class.getClassLoader());
            String name = in.readString();
            Source source = Source.valueOf(in.readString());
            String twitterScreenName = in.readString();
            Boolean stranger = (Boolean) in.readValue(Boolean.class.getClassLoader());
            boolean [] valueArray = in.createBooleanArray();
            boolean me = valueArray[0];
            Boolean following = (Boolean) in.readValue(Boolean.class.getClassLoader());
            User user = new User(id, name, me);
            user.source = source;
            user.twitterScreenName = twitterScreenName;
            user.stranger = stranger;
            user.following = following;
            return user;
        }

        public User[] newUserArray(int size) {
            return new User[size];
        }


    };

    public enum Source {
        UNKNOWN("unknown"),
        REACTION_ME("me"), // This is me
        REACTION_FOLLOWING("following"),
        REACTION_FOLLOW_SUGGESTION_EMAIL("followSuggestionEmail"),
        REACTION_FOLLOW_SUGGESTION_TWITTER("followSuggestionTwitter"),
        REACTION_FOLLOW_SUGGESTION_OTHER("followSuggestionLumi"),
        REACTION_EXTERNAL_TWITTER("externalTwitter"),
        SUGGESTION_PHONE_NUMBER("phoneNumber"),
        SUGGESTION_EMAIL("email"),
        SUGGESTION_TWITTER("twitter"),
        SUGGESTION_LUMI("lumi");

        /**
         * Maps each wire string to its constant. The static block below fills it once from every
         * constant's getSource value.
         */
        private static final Map<String, Source> map = new HashMap<String, Source>();

        static {
            for(Source source : Source.values()) {
                map.put(source.getSource(), source);
            }
        }

        private final String sourceName;

        Source(String sourceName) {
            this.sourceName = sourceName;
        }

        public String getSource() {
            return sourceName;
        }

        /**
         * Returns UNKNOWN after logging a warning for any string not in the map, null included.
         * For example, "following" gives REACTION_FOLLOWING and "xyz" gives UNKNOWN.
         */
        public static Source fromSource(String source) {
            Source userSource = map.get(source);
            if (userSource == null) {
                Log.w("User", "Couldn't parse unknown User Source: " + source);
                return UNKNOWN;
            }
            return userSource;
        }
    }

}
