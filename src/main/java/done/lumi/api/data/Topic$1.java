package done.lumi.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads key, displayName, order in the order Topic.writeToParcel writes them.
 */
final class Topic$1 implements Parcelable.Creator
{
	@Override
	public Topic createFromParcel(Parcel in)
	{
		String key = in.readString();
		String displayName = in.readString();
		int order = in.readInt();
		return new Topic(key, displayName, order);
	}

	@Override
	public Topic[] newArray(int size)
	{
		return new Topic[size];
	}
}
