package done.lumi.api.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment notification also carries the page fields of its like base.
 */
public class LumiNotification$CommentNotification extends LumiNotification$LikeNotification
{
	public final String comment;
	public final LumiNotification$CommentNotification$Source source;

	LumiNotification$CommentNotification(JSONObject data) throws JSONException
	{
		super(LumiNotification$Action.COMMENT, data);
		this.comment = data.getString("comment");
		// A missing source reads as "" and falls to UNKNOWN with a warning.
		String sourceString = data.optString("source", "");

		switch (sourceString)
		{
			case "like":
				this.source = LumiNotification$CommentNotification$Source.LIKE;
				break;
			case "following":
				this.source = LumiNotification$CommentNotification$Source.FOLLOWING;
				break;
			case "comment":
				this.source = LumiNotification$CommentNotification$Source.COMMENT;
				break;
			default:
				Log.w("LumiNotification", "Failed to parse comment notification source type: " + sourceString);
				this.source = LumiNotification$CommentNotification$Source.UNKNOWN;
		}
	}

	@Override
	public boolean equals(Object other)
	{
		if (!super.equals(other))
			return false;

		// Safe cast: the superclass check already required the same exact class.
		LumiNotification$CommentNotification that = (LumiNotification$CommentNotification) other;

		return this.comment.equals(that.comment) && this.source.equals(that.source);
	}
}
