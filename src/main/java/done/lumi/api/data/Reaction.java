/*
 * Represents one user's like or skip on a brick, built from JSON by fromJson or read back from a
 * Parcel. fromJson rejects unknown actions by returning null, and Brick.fromJsonWithReactions
 * filters those nulls out.
 */
package done.lumi.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Reaction implements Parcelable
{
	public User user;
	public Reaction.Action action = null;
	public String twitterId = null;

	public Reaction(User user, Reaction.Action action)
	{
		this(user, action, null);
	}

	public Reaction(User user, Reaction.Action action, String twitterId)
	{
		this.user = user;
		this.action = action;
		this.twitterId = twitterId;
	}

	@Override
	public String toString()
	{
		return "Reaction{" +
				"user=" + user +
				" action=" + action +
				'}';
	}

	public static Reaction fromJson(JSONObject json) throws JSONException
	{
		User user = User.fromJson(json.getJSONObject("user"));
		// Only the user object is required; a missing action or twitterId key gives null here
		// instead of throwing.
		String actionString = json.optString("action", null);
		String twitterId = json.optString("twitterId", null);
		Reaction result = null;

		Reaction.Action action = null;

		// Any action other than like or skip, null included, logs a warning and returns null.
		if ("like".equals(actionString))
			action = Reaction.Action.LIKE;
		else if ("skip".equals(actionString))
			action = Reaction.Action.SKIP;
		else
		{
			Log.w("Reaction", "Invalid action received: " + actionString + ", ignoring reaction.");
			return result;
		}
		result = new Reaction(user, action, twitterId);

		return result;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeParcelable(user, flags);
		// Stored by enum name, so renaming a Reaction.Action constant breaks reading parcels
		// written earlier.
		out.writeString(this.action.name());
		// writeValue accepts null, so an absent twitterId comes back as null.
		out.writeValue(this.twitterId);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Reaction createFromParcel(Parcel in)
		{
			// Reads in the order writeToParcel wrote: user, action name, then twitterId.
			User user = (User) in.readParcelable(User.class.getClassLoader());
			Action action = Action.valueOf(in.readString());
			String twitterId = (String) in.readValue(String.class.getClassLoader());
			return new Reaction(user, action, twitterId);
		}

		@Override
		public Reaction[] newArray(int size)
		{
			return new Reaction[size];
		}
	};

	public enum Action
	{
		SKIP, LIKE
	}
}
