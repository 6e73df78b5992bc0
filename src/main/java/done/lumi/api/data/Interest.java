package done.lumi.api.data;

/**
 * A base class for interests such as topics & sites.
 */
public abstract class Interest
{
	public abstract String getDisplayName();

	public abstract int getOrder();
}
