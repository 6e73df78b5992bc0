package done.lumi.api.data;

import android.util.Log;

import done.lumi.utils.BrickUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of parsed notifications; a date that cannot be parsed is turned into JSONException so
 * callers handle one failure type.
 */
public abstract class LumiNotification
{
	public final User user;
	public final LumiNotification$Action action;
	public final Date date;

	LumiNotification(LumiNotification$Action action, JSONObject data) throws JSONException
	{
		this.action = action;
		JSONObject userData = data.getJSONObject("user");
		this.user = new User(userData.getInt("id"), userData.getString("name"));
		Date date = BrickUtils.parseDate(data.getString("date"));
		if (date == null)
			throw new JSONException("Failed to parse a notification date string: " + data.getString("date"));
		this.date = date;
	}

	@Override
	public String toString()
	{
		return "LumiNotification{" +
				"user=" + user +
				" action=" + action +
				" date=" + date +
				'}';
	}

	/**
	 * Returns null for an unknown type after logging, so callers must check for null.
	 */
	public static LumiNotification fromJson(JSONObject json) throws JSONException
	{
		String actionString = json.getString("type");
		LumiNotification$LikeNotification result = null;

		switch (actionString)
		{
			case "like":
				result = new LumiNotification$LikeNotification(LumiNotification$Action.LIKE, json);
				break;
			case "skip":
				result = new LumiNotification$LikeNotification(LumiNotification$Action.SKIP, json);
				break;
			case "comment":
				result = new LumiNotification$CommentNotification(json);
				break;
			default:
				Log.w("LumiNotification", "Unknown notification action type: " + actionString);
		}

		return result;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		// Compares exact classes, so a like never equals a comment notification. Throws on a null
		// argument.
		if (getClass() != other.getClass())
			return false;

		LumiNotification that = (LumiNotification) other;
		return this.user.equals(that.user) && this.action == that.action && this.date.equals(that.date);
	}
}
