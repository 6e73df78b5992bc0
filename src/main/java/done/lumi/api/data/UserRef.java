/*
 * Refers to a user either by numeric id or as the current user. The current user is represented by
 * a null id and the shared ME instance. toIdString yields "me" or the decimal id. Parcelling
 * writes a presence flag before the id, so ME round-trips to the same singleton.
 */
package done.lumi.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRef implements Parcelable {

    public static final UserRef ME = new UserRef(null);

    private final Integer id;
    UserRef(Integer id) {
        this.id = id;
    }

    public static UserRef ofId(int id) {
        return new UserRef(id);
    }

    /**
     * Only refs built with an id may call this; ME throws IllegalStateException, so check isMe
     * first.
     */
    public int getId() {
        if(id == null) {
            throw new IllegalStateException("Can't get id because this UserRef doesn't have one.");
        }
        return id;
    }

    public boolean isMe() {
        return id == null;
    }

    public String toIdString() {
        return isMe() ? "me" : String.valueOf(id);
    }

    @Override
    public boolean equals(Object o) {
        // Two ME refs are equal. Otherwise refs are equal when both hold the same id, so ofId(5)
        // equals ofId(5) but never equals ME.
        return this == o || (o instanceof UserRef) && (isMe() && ((UserRef) o).isMe()
                || (id != null && id.equals(((UserRef) o).id)));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A leading flag tells the reader whether an id follows; the current-user reference
        // writes no id.
        out.writeInt(id != null ? 1 : 0);
        if (id != null) {
            out.writeInt(id);
        }
    }

    public static final Creator<UserRef> CREATOR = new Creator<UserRef>() {
        @Override
        public UserRef createFromParcel(Parcel in) {
            // A zero flag means the current user.
            return (in.readInt() != 0) ? new UserRef(in.readInt()) : ME;
        }

        @Override
        public UserRef[] newArray(int i) {
            return newUserRefArray(i);
        }

        public UserRef[] newUserRefArray(int size) {
            return new UserRef[size];
        }
    };
}
