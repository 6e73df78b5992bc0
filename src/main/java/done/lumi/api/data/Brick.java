/*
 * Holds one recommended article parsed from a feed JSON entry, together with its reaction counts
 * and liking users, and carries it between Android components as a Parcelable. fromJson and
 * fromJsonWithReactions build it field by field through the setters. Reaction data can later be
 * replaced by applyReactionsData or reset by clearReactions, and both mark the Observable as
 * changed. Identity in equals and hashCode uses only the id, while ordering uses getKey, which
 * joins the recommendation date to the id. writeToParcel and CREATOR must walk the fields in the
 * same order.
 */
package done.lumi.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import done.lumi.api.JsonParsing;
import done.lumi.api.requests.ReactionsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so views can watch reaction and like changes; the mutators below only call
 * setChanged, so observers hear nothing until notifyObservers is called.
 */
public class Brick extends Observable implements Parcelable, Comparable
{
	private String id;
	private String dateRecommended;
	private Site site;
	private String url;
	private String ampUrl;
	private String lumiUrl;
	private List<Topic> topics;
	private String title;
	private String extract;
	private String bodyHtml;
	private String imageUrl;
	private String videoUrl;
	private String videoImageUrl;
	private String source;
	private String origin;
	/**
	 * Set from the first image's inBodyHtml flag; hasInBodyImage also needs a non-empty image URL.
	 */
	private boolean inBodyHtml;

	/**
	 * Topic left out by getVisibleTopics; it is not parceled, so a Brick read back from a Parcel
	 * has none.
	 */
	private Topic excludedTopic = null;
	private int likeCount = 0;
	private int skipCount = 0;
	private int commentCount = 0;
	/**
	 * Null means no reactions have been set; clearReactions puts it back to null.
	 */
	private ArrayList<Reaction> reactions = null;
	private List<User> likes;

	@Override
	public int compareTo(Object other)
	{
		// Throws ClassCastException when other is not a Brick.
		return compareByKey((Brick) other);
	}

	public static Brick fromJson(JSONObject o, String origin) throws JSONException
	{
		return Brick.fromJsonWithReactions(o, origin, false);
	}

	/**
	 * Keys read with getString or getJSONArray are required and throw JSONException when absent;
	 * keys guarded by isNull may leave their field null.
	 */
	public static Brick fromJsonWithReactions(JSONObject o, String origin, boolean fetchReactions) throws JSONException
	{
		Brick b = new Brick();

		b.setId(o.getString("id"));
		b.setDateRecommended(o.getString("dateRecommended"));

		b.setSite(new Site(
				o.getString("site"),
				o.isNull("siteName") ? null : o.getString("siteName")
		));

		b.setUrl(o.getString("url"));
		b.setAmpUrl(o.isNull("ampUrl") ? null : o.getString("ampUrl"));
		b.setLumiUrl(o.getString("lumiUrl"));

		b.setTitle(o.getString("title"));
		b.setExtract(o.isNull("extract") ? null : o.getString("extract"));
		b.setBodyHtml(o.getString("bodyHtml"));
		b.setTopics(JsonParsing.parseTopics(o.getJSONArray("topics")));

		b.setSource(o.isNull("source") ? null : o.getString("source"));
		b.setOrigin(origin);
		// Defaults make hasVideo and hasInBodyImage false unless the video and image arrays below
		// change them.
		b.setInBodyHtml(false);
		b.setVideoUrl("");
		b.setVideoImageUrl("");

		JSONArray videos = o.getJSONArray("videos");

		// Only the first video is used; without its own videoUrl it falls back to the article url,
		// and its imageUrl key is required.
		if (videos.length() > 0)
		{
			JSONObject video = videos.getJSONObject(0);
			if (!video.isNull("videoUrl"))
			{
				b.setVideoUrl(video.getString("videoUrl"));
			}
			else
			{
				b.setVideoUrl(b.url);
			}
			b.setVideoImageUrl(video.getString("imageUrl"));
		}

		JSONArray images = o.getJSONArray("images");

		// Only the first image counts; with no images imageUrl is empty, so hasImage returns
		// false.
		if (images.length() > 0)
		{
			JSONObject img = images.getJSONObject(0);
			b.setImageUrl(img.getString("url"));
			if (img.has("inBodyHtml"))
			{
				b.setInBodyHtml(img.getBoolean("inBodyHtml"));
			}
		}
		else
		{
			b.setImageUrl("");
		}

		// Reactions are parsed only on request; entries whose action is not like or skip come back
		// null from Reaction.fromJson and are dropped.
		if (fetchReactions && o.has("reactions"))
		{
			ArrayList<Reaction> reactions = new ArrayList<Reaction>();
			JSONArray reactionArray = o.getJSONArray("reactions");
			for (int i = 0; i < reactionArray.length(); i++)
			{
				Reaction reaction = Reaction.fromJson(reactionArray.getJSONObject(i));
				if (reaction != null)
					reactions.add(reaction);
			}

			b.setReactions(reactions);
		}

		// Optional; when absent likeCount keeps its default of 0.
		if (o.has("globalLikeCount"))
		{
			b.setLikeCount(o.getInt("globalLikeCount"));
		}

		return b;
	}

	@Override
	public String toString()
	{
		return "<Brick " + this.getId() + " - " + this.title + ">";
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getDateRecommended()
	{
		return dateRecommended;
	}

	public void setDateRecommended(String dateRecommended)
	{
		this.dateRecommended = dateRecommended;
	}

	/**
	 * With dateRecommended d1 and id 42 the key is d1-42; compareByKey compares these strings
	 * character by character, so the date text decides before the id.
	 */
	public String getKey()
	{
		return this.dateRecommended + "-" + this.id;
	}

	public Site getSite()
	{
		return site;
	}

	public void setSite(Site site)
	{
		this.site = site;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getAmpUrl()
	{
		return ampUrl;
	}

	public void setAmpUrl(String ampUrl)
	{
		this.ampUrl = ampUrl;
	}

	public String getLumiUrl()
	{
		return lumiUrl;
	}

	public void setLumiUrl(String lumiUrl)
	{
		this.lumiUrl = lumiUrl;
	}

	public String getExtract()
	{
		return extract;
	}

	public void setExtract(String extract)
	{
		this.extract = extract;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getBodyHtml()
	{
		return bodyHtml;
	}

	public void setBodyHtml(String bodyHtml)
	{
		this.bodyHtml = bodyHtml;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getVideoImageUrl() { return videoImageUrl; }

	public void setVideoImageUrl(String videoImageUrl)
	{
		this.videoImageUrl = videoImageUrl;
	}

	public String getVideoUrl()
	{
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl)
	{
		this.videoUrl = videoUrl;
	}

	/**
	 * Needs both URLs non-empty; fromJson leaves both as empty strings when the feed lists no
	 * videos.
	 */
	public boolean hasVideo()
	{
		return (this.videoImageUrl != null && !this.videoImageUrl.isEmpty()) &&
			(this.videoUrl != null && !this.videoUrl.isEmpty());
	}

	public boolean isTrending()
	{
		// Calling equals on the constant makes a null source give false instead of throwing.
		boolean trending = Brick.Source.TRENDING.value.equals(source);
		return trending;
	}

	public String getOrigin()
	{
		return origin;
	}

	public void setOrigin(String origin)
	{
		this.origin = origin;
	}

	public String getSource()
	{
		return source;
	}

	/**
	 * Matches the raw source string against each constant's value in turn; null or an unlisted
	 * string gives UNKNOWN, and an empty string matches UNKNOWN itself.
	 */
	public Brick.Source getSourceType()
	{
		for (Brick.Source source : Brick.Source.values())
		{
			if (source.value.equals(this.source))
			{
				return source;
			}
		}
		return Brick.Source.UNKNOWN;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public ArrayList<Reaction> getReactions()
	{
		return this.reactions;
	}

	/**
	 * Package-private; fromJsonWithReactions, the Parcel reader and applyReactionsData set
	 * reactions through it.
	 */
	void setReactions(ArrayList<Reaction> reactions)
	{
		this.reactions = reactions;
		this.setChanged();
	}

	public void setExcludedTopic(Topic topic)
	{
		this.excludedTopic = topic;
	}

	/**
	 * With no excluded topic this returns the brick's own list rather than a copy, so changes to
	 * it change the brick; otherwise it builds a new list without topics equal by key to the
	 * excluded one.
	 */
	public List<Topic> getVisibleTopics()
	{
		List<Topic> topics;
		if (this.excludedTopic == null)
		{
			topics = this.topics;
		}
		else
		{
			topics = new ArrayList<>();
			for (Topic topic : this.topics)
			{
				if (!topic.equals(this.excludedTopic))
				{
					topics.add(topic);
				}
			}
		}

		return topics;
	}

	public void setTopics(List<Topic> topics)
	{
		this.topics = topics;
	}

	public boolean hasImage()
	{
		return (this.imageUrl != null && !this.imageUrl.isEmpty());
	}

	/**
	 * Replaces all counts and the reaction list in one step; the data's shareCount goes into
	 * skipCount.
	 */
	public void applyReactionsData(ReactionsRequest.ReactionsData data)
	{
		this.setLikeCount(data.globalLikeCount);
		this.setSkipCount(data.shareCount);
		this.setCommentCount(data.globalCommentCount);
		this.setReactions(data.reactions);
		this.setChanged();
	}

	/**
	 * Returns counts and reactions to the state of a new Brick and marks the change; likes are
	 * left as they are.
	 */
	public void clearReactions()
	{
		this.likeCount = 0;
		this.skipCount = 0;
		this.commentCount = 0;
		this.reactions = null;
		this.setChanged();
	}

	public void setLikes(List<User> likes)
	{
		this.likes = likes;
		this.setChanged();
	}

	public List<User> getLikes()
	{
		return likes;
	}

	/**
	 * Unlike setLikes, this does not call setChanged.
	 */
	public void clearLikes()
	{
		this.likes = null;
	}

	public void setLikeCount(int likes)
	{
		this.likeCount = likes;
	}

	public int getLikeCount()
	{
		return likeCount;
	}

	public void setSkipCount(int skips)
	{
		this.skipCount = skips;
	}

	public int getSkipCount()
	{
		return skipCount;
	}

	public int getCommentCount() { return commentCount; }
	public void setCommentCount(int comments) { this.commentCount = comments; }

	/**
	 * True only when there is an image URL and the feed marked that image as part of bodyHtml.
	 */
	public boolean hasInBodyImage()
	{
		return hasImage() && inBodyHtml;
	}

	public void setInBodyHtml(boolean inBodyHtml)
	{
		this.inBodyHtml = inBodyHtml;
	}

	/**
	 * A null reactions or likes list written by writeTypedList is read back as null by
	 * createTypedArrayList, so not-loaded state survives the round trip.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Brick createFromParcel(Parcel in)
		{
			Brick brick = new Brick();
			brick.setId(in.readString());
			brick.setDateRecommended(in.readString());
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
			brick.setLikes(in.createTypedArrayList(User.CREATOR));
			brick.setLikeCount(in.readInt());
			brick.setSkipCount(in.readInt());
			brick.setCommentCount(in.readInt());
			// inBodyHtml travels as a one-element boolean array, so index 0 holds the value.
			brick.setInBodyHtml(in.createBooleanArray()[0]);
			return brick;
		}

		@Override
		public Brick[] newArray(int size)
		{
			return new Brick[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Field order here must match CREATOR.createFromParcel exactly; any added field goes in both
	 * places at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.id);
		dest.writeString(this.dateRecommended);
		dest.writeParcelable(this.site, flags);
		dest.writeString(this.url);
		dest.writeString(this.ampUrl);
		dest.writeString(this.lumiUrl);
		dest.writeTypedList(this.topics);
		dest.writeString(this.title);
		dest.writeString(this.extract);
		dest.writeString(this.bodyHtml);
		dest.writeString(this.imageUrl);
		dest.writeString(this.videoImageUrl);
		dest.writeString(this.videoUrl);
		dest.writeString(this.source);
		dest.writeString(this.origin);
		dest.writeTypedList(this.reactions);
		dest.writeTypedList(this.likes);
		dest.writeInt(this.likeCount);
		dest.writeInt(this.skipCount);
		dest.writeInt(this.commentCount);
		dest.writeBooleanArray(new boolean[]{ this.inBodyHtml });
	}

	/**
	 * Sets the same defaults as the field initializers: no excluded topic, zero counts and null
	 * reactions.
	 */
	public Brick()
	{
		this.excludedTopic = null;
		this.likeCount = 0;
		this.skipCount = 0;
		this.commentCount = 0;
		this.reactions = null;
	}

	public int compareByKey(Brick b)
	{
		return this.getKey().compareTo(b.getKey());
	}

	@Override
	public boolean equals(Object o)
	{
		// Bricks with matching ids are equal whatever else differs; the other brick's id must be
		// non-null or this throws.
		return this == o || (o instanceof Brick && ((Brick) o).getId().equals(this.getId()));
	}

	@Override
	public int hashCode()
	{
		// Throws when id is null, so set the id before putting a Brick into a hash-based
		// collection.
		return this.id.hashCode();
	}

	/**
	 * Each constant's value is the raw string from the feed's source field; getSourceType maps
	 * that string back to a constant.
	 */
	public enum Source
	{
		TRENDING("trending"),
		TWITTER("twitter"),
		FACEBOOK("facebook"),
		PERSONAL("personal"),
		PERSONAL_VISITS("personal_visits"),
		PERSONAL_TWITTER("personal_twitter"),
		PERSONAL_FACEBOOK("personal_facebook"),
		PERSONAL_POSACTION("personal_posaction"),
		PERSONAL_READTIME("personal_readtime"),
		PERSONAL_TOPIC("personal_topic"),
		PERSONAL_SITE("personal_site"),
		SOCIAL("social"),
		SIMILAR("similar"),
		SHARED("shared"),
		UNKNOWN("");

		Source(String value)
		{
			this.value = value;
		}

		final String value;
	}
}
