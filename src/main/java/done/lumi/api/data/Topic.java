/*
 * Represents a topic identified by a key, with a display name and a sort order; it is an Interest
 * that can be parceled or serialized. Equality and hashing use the key alone, so display name and
 * order play no part in matching, as in Brick.getVisibleTopics.
 */
package done.lumi.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Topic extends Interest implements Parcelable, Serializable
{
	private final String key;
	private final String displayName;
	private final int order;

	public Topic(String key, String displayName)
	{
		// The order defaults to 0 when no order is given.
		this(key, displayName, 0);
	}

	public Topic(String key, String displayName, int order)
	{
		this.key = key;
		this.displayName = displayName;
		this.order = order;
	}

	public String getKey()
	{
		return this.key;
	}

	@Override
	public String getDisplayName()
	{
		return this.displayName;
	}

	@Override
	public int getOrder()
	{
		return order;
	}

	@Override
	public int hashCode()
	{
		return this.key.hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		return (this == o) || (o instanceof Topic && ((Topic) o).getKey().equals(this.getKey()));
	}

	@Override
	public String toString()
	{
		return String.format("<Topic %s/%s>", this.key, this.displayName);
	}


	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Written as key, displayName, then order, the same order CREATOR reads them back.
		out.writeString(this.key);
		out.writeString(this.displayName);
		out.writeInt(this.order);
	}

	public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator() {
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
	};
}
