/*
 * Holds an ordered list of bricks tagged with a fixed timeline type, and lets it cross an Android
 * Parcel. Writing stores the type, then the brick count, then each brick; the creator reads them
 * back in that order into a timeline sized to the count.
 */
package done.lumi.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;

import java.util.ArrayList;

/** A concrete timeline, with a defined type. */
public class Timeline extends ArrayList<Brick> implements Parcelable {
    private final TimelineType type;

    public Timeline(TimelineType type) {
        this.type = type;
    }

    public Timeline(TimelineType type, int capacity) {
        super(capacity);
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the reads in createFromParcel: type, then size, then each
        // brick.
        out.writeSerializable(type);

        int size = size();
        out.writeInt(size);

        for (Brick brick : this) {
            out.writeParcelable(brick, flags);
        }
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Timeline createFromParcel(Parcel in) {
            TimelineType type = (TimelineType) in.readSerializable();

            int size = in.readInt();

            Timeline timeline = new Timeline(type, size);
            for (int i = 0; i < size; i++) {
                // Brick's class loader lets the parcel resolve the brick classes it rebuilds.
                timeline.add((Brick) in.readParcelable(Brick.class.getClassLoader()));
            }

            return timeline;
        }

        @Override
        public Object[] newArray(int size) {
            return new Object[size];
        }
    };

    public TimelineType getType() {
        return type;
    }
}
