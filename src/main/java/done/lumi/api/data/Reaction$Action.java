package done.lumi.api.data;

/**
 * Only these two actions survive parsing.
 */
public enum Reaction$Action
{
	SKIP, LIKE
}
