/*
 * Describes a source site by url, with an optional name and a sort order, as an Interest that can
 * travel in a Parcel. Equality and hashing use the url alone, so two sites with the same url but
 * different names are equal.
 */
package done.lumi.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

public class Site extends Interest implements Parcelable
{
	private static final Pattern WWW_PREFIX = Pattern.compile("^www.");

	private final String url;
	private final String name;
	final int order;

	public Site(String url, String name)
	{
		// The order defaults to 0 when no order is given.
		this(url, name, 0);
	}

	public Site(String url, String name, int order)
	{
		this.url = url;
		this.name = name;
		this.order = order;
	}

	@Override
	public String toString()
	{
		return "Site<" + this.url + ">";
	}

	public String getUrl()
	{
		return this.url;
	}

	public String getName()
	{
		return this.name;
	}

	@Override
	public String getDisplayName()
	{
		String name = null;
		if (this.name != null && !this.name.isEmpty())
		{
			name = this.name;
		}
		else
		{
			name = WWW_PREFIX.matcher(this.url).replaceFirst("");
		}

		return name;
	}


	@Override
	public int getOrder()
	{
		return order;
	}

	@Override
	public int hashCode()
	{
		return this.url.hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		return (this == o) || (o instanceof Site && ((Site) o).getUrl().equals(this.getUrl()));
	}


	// methods for parcelable interface
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Written as url, name, then order, the same order CREATOR reads them back.
		out.writeString(this.url);
		out.writeString(this.name);
		out.writeInt(this.order);
	}

	public static final Parcelable.Creator<Site> CREATOR = new Parcelable.Creator() {
		@Override
		public Site createFromParcel(Parcel in)
		{
			String url = in.readString();
			String name = in.readString();
			int order = in.readInt();
			return new Site(url, name, order);
		}

		@Override
		public Site[] newArray(int size)
		{
			return new Site[size];
		}
	};
}
