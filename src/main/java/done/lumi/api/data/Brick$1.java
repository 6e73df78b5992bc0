package done.lumi.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads fields in the same order writeToParcel wrote them; a mismatch shifts every later field.
 */
final class Brick$1 implements Parcelable.Creator
{
	@Override
	public Brick createFromParcel(Parcel in)
	{
		Brick brick = new Brick();
		brick.setId(in.readString());
		brick.setDateRecommended(in.readString());
		// Site is read with Topic's class loader; both sit in the same package.
		brick.setSite((Site) in.readParcelable(Topic.class.getClassLoader()));
		brick.setUrl(in.readString());
		brick.setAmpUrl(in.readString());
		brick.setLumiUrl(in.readString());
		brick.setTopics(in.createTypedArrayList(Topic.CREATOR));
		brick.setTitle(in.readString());
		brick.setExtract(in.readString());
		brick.setBodyHtml(in.readString());
		brick.setImageUrl(in.readString());
		brick.setVideoImageUrl(in.readString());
		brick.setVideoUrl(in.readString());
		brick.setSource(in.readString());
		brick.setOrigin(in.readString());
		brick.setReactions(in.createTypedArrayList(Reaction.CREATOR));
		// setReactions and setLikes mark the new brick as changed on restore.
		brick.setLikes(in.createTypedArrayList(User.CREATOR));
		brick.setLikeCount(in.readInt());
		brick.setSkipCount(in.readInt());
		brick.setCommentCount(in.readInt());
		// Expects the one-element boolean array written last by writeToParcel.
		brick.setInBodyHtml(in.createBooleanArray()[0]);
		return brick;
	}

	@Override
	public Brick[] newArray(int size)
	{
		return new Brick[size];
	}
}
