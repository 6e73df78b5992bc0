package done.lumi.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads url, name, order in write order.
 */
final class Site$1 implements Parcelable.Creator
{
	@Override
	public Site createFromParcel(Parcel in)
	{
		String url = in.readString();
		String name = in.readString();
		int order = in.readInt();
		return new Site(url, name, order);
	}

	@Override
	public Site[] newArray(int size)
	{
		return new Site[size];
	}
}
