/*
 * Turns notification JSON into typed objects: fromJson reads the type field and builds a
 * LikeNotification for like or skip, or a CommentNotification for comment. The base constructor
 * reads the shared user and date, LikeNotification adds the page fields, and CommentNotification,
 * built on LikeNotification, adds the comment text and its source. Equality needs the exact same
 * class and compares the parsed fields at each level of that chain.
 */
package done.lumi.api.data;

import android.util.Log;

import done.lumi.utils.BrickUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LumiNotification
{
	public final User user;
	public final LumiNotification.Action action;
	public final Date date;

	/**
	 * Throws JSONException instead of leaving date null when BrickUtils.parseDate cannot read the
	 * string.
	 */
	LumiNotification(LumiNotification.Action action, JSONObject data) throws JSONException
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
	 * Any other type is logged and gives null, so callers must check the result.
	 */
	public static LumiNotification fromJson(JSONObject json) throws JSONException
	{
		String actionString = json.getString("type");
		LumiNotification.LikeNotification result = null;

		switch (actionString)
		{
			case "like":
				result = new LumiNotification.LikeNotification(LumiNotification.Action.LIKE, json);
				break;
			case "skip":
				result = new LumiNotification.LikeNotification(LumiNotification.Action.SKIP, json);
				break;
			// Comment notifications also go through LikeNotification's constructor, so their JSON
			// needs a page object as well.
			case "comment":
				result = new LumiNotification.CommentNotification(json);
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
		// Exact class match: a LikeNotification never equals a CommentNotification, even with the
		// same user, action and date.
		if (getClass() != other.getClass())
			return false;

		LumiNotification that = (LumiNotification) other;
		return this.user.equals(that.user) && this.action == that.action && this.date.equals(that.date);
	}

	@Override
	public int hashCode()
	{
		// Leaves out user and the subclass fields; equal objects still share a hash because action
		// and date are both part of equals.
		return 31 * action.hashCode() + date.hashCode();
	}

	public static class CommentNotification extends LumiNotification.LikeNotification
	{
		public final String comment;
		public final CommentNotification.Source source;

		CommentNotification(JSONObject data) throws JSONException
		{
			super(LumiNotification.Action.COMMENT, data);
			this.comment = data.getString("comment");
			// A missing source key becomes an empty string and falls through to UNKNOWN.
			String sourceString = data.optString("source", "");

			switch (sourceString)
			{
				case "like":
					this.source = CommentNotification.Source.LIKE;
					break;
				case "following":
					this.source = CommentNotification.Source.FOLLOWING;
					break;
				case "comment":
					this.source = CommentNotification.Source.COMMENT;
					break;
				default:
					Log.w("LumiNotification", "Failed to parse comment notification source type: " + sourceString);
					this.source = CommentNotification.Source.UNKNOWN;
			}
		}

		@Override
		public boolean equals(Object other)
		{
			if (!super.equals(other))
				return false;

			// The cast holds because super.equals has already required the same class.
			CommentNotification that = (CommentNotification) other;

			return this.comment.equals(that.comment) && this.source.equals(that.source);
		}

		public enum Source { LIKE, FOLLOWING, COMMENT, UNKNOWN }
	}

	public enum Action { SKIP, LIKE, COMMENT }

	public static class LikeNotification extends LumiNotification
	{
		public final String pageId;
		public final String pageImageUrl;
		public final String pageTitle;

		protected LikeNotification(LumiNotification.Action action, JSONObject data) throws JSONException
		{
			super(action, data);
			JSONObject pageData = data.getJSONObject("page");
			this.pageId = pageData.getString("id");
			this.pageImageUrl = pageData.isNull("imageUrl") ? null : pageData.getString("imageUrl");
			this.pageTitle = pageData.getString("title");
		}

		@Override
		public boolean equals(Object other)
		{
			if (!super.equals(other))
				return false;

			LikeNotification that = (LikeNotification) other;

			// pageImageUrl may be null, so it is compared in a null-aware way.
			return this.pageId.equals(that.pageId) &&
					(this.pageImageUrl != null ? this.pageImageUrl.equals(that.pageImageUrl) : that.pageImageUrl == null) &&
					this.pageTitle.equals(that.pageTitle);
		}
	}
}
