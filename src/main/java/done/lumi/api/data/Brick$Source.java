package done.lumi.api.data;

/**
 * The value is the raw source string from the server; UNKNOWN is the fallback for unmatched
 * strings.
 */
public enum Brick$Source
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

	Brick$Source(String value)
	{
		this.value = value;
	}

	final String value;
}
