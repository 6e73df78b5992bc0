package done.lumi.api.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also used for skip notifications; the action field tells the two apart.
 */
public class LumiNotification$LikeNotification extends LumiNotification
{
	public final String pageId;
	public final String pageImageUrl;
	public final String pageTitle;

	protected LumiNotification$LikeNotification(LumiNotification$Action action, JSONObject data) throws JSONException
	{
		super(action, data);
		JSONObject pageData = data.getJSONObject("page");
		this.pageId = pageData.getString("id");
		// imageUrl may be null; equals below treats two nulls as equal.
		this.pageImageUrl = pageData.isNull("imageUrl") ? null : pageData.getString("imageUrl");
		this.pageTitle = pageData.getString("title");
	}

	@Override
	public boolean equals(Object other)
	{
		if (!super.equals(other))
			return false;

		LumiNotification$LikeNotification that = (LumiNotification$LikeNotification) other;

		return this.pageId.equals(that.pageId) &&
				(this.pageImageUrl != null ? this.pageImageUrl.equals(that.pageImageUrl) : that.pageImageUrl == null) &&
				this.pageTitle.equals(that.pageTitle);
	}
}
