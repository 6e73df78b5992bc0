package done.lumi.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Must read in the order Reaction.writeToParcel writes.
 */
final class Reaction$1 implements Parcelable.Creator
{
	@Override
	public Reaction createFromParcel(Parcel in)
	{
		User user = (User) in.readParcelable(User.class.getClassLoader());
		// valueOf throws if the stored name matches no constant.
		Reaction$Action action = Reaction$Action.valueOf(in.readString());
		String twitterId = (String) in.readValue(String.class.getClassLoader());
		return new Reaction(user, action, twitterId);
	}

	@Override
	public Reaction[] newArray(int size)
	{
		return new Reaction[size];
	}
}
