/*
 * Stores one user comment with its author and time; every field is final except the hidden flag.
 */
package done.lumi.api.data;

import java.util.Date;

public class Comment
{
	public Comment(int id, String text, int userId, String userName, Date date)
	{
		this.id = id;
		this.text = text;
		this.userId = userId;
		this.userName = userName;
		this.date = date;
	}

	public final int id;
	public final String text;
	public final int userId;
	public final String userName;
	public final Date date;
	/**
	 * False on construction; only setHidden changes it.
	 */
	private boolean hidden;

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public boolean isHidden()
	{
		return this.hidden;
	}

	@Override
	public String toString()
	{
		return String.format("<Comment id=%s userId=%s name=%s comment=%s>", this.id, this.userId, this.userName, this.text);
	}
}
