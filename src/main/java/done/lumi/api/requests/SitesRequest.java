/*
 * Fetches a list of sites and keeps only those that parseSite accepts. The result is cached with a
 * lifetime set here rather than by the server. parseSite is static and package-visible, so it
 * needs no request instance.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.data.Site;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SitesRequest extends AuthorisedJsonRequest<List<Site>> {
	/**
	 * Hard expiry comes after one day and soft expiry after 30 minutes.
	 */
	private static final long dayTtlMillis = TimeUnit.DAYS.toMillis(1);
	private static final long halfHourTtlMillis = TimeUnit.MINUTES.toMillis(30);

	private static final String nullBody = null;

	public SitesRequest(Context context,
	                    String url,
	                    Response.Listener<List<Site>> listener,
	                    Response.ErrorListener errorListener) {
		super(context, Method.GET, url, nullBody, listener, errorListener);
	}

	@Override
	protected Response<List<Site>> parseNetworkResponse(NetworkResponse response) {
		Response<List<Site>> parsed;
		try {
			String jsonStr = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers)
			);

			JSONObject data = new JSONObject(jsonStr);

			JSONArray sitesJson = data.getJSONArray("sites");
			List<Site> sites = new ArrayList<Site>(sitesJson.length());
			for (int i = 0; i < sitesJson.length(); i++) {
				JSONObject siteJson = sitesJson.getJSONObject(i);
				// Entries without a uniqueName are dropped, so the list can be shorter than the
				// array.
				Site s = parseSite(siteJson);

				if (s != null) {
					sites.add(s);
				}
			}

			Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
			// The clock is read once, so both expiries share the same base. With the clock at T,
			// the entry is returned without a network call until T+30 min. From then until T+24 h
			// it is returned and refreshed in the background. After that it is refetched.
			long currentMillis = System.currentTimeMillis();
			if (cache != null) {
				cache.ttl = currentMillis + dayTtlMillis;
				cache.softTtl = currentMillis + halfHourTtlMillis;
			}

			parsed = Response.success(sites, cache);
		} catch (UnsupportedEncodingException e) {
			parsed = Response.error(new ParseError(e));
		} catch (JSONException e) {
			parsed = Response.error(new ParseError(e));
		}

		return parsed;
	}

	/**
	 * Returns null when uniqueName is absent or empty. An empty displayName becomes null, and a
	 * missing readDuration becomes 0.
	 */
	static Site parseSite(JSONObject obj) {
		Site s = null;
		String url = obj.optString("uniqueName");
		String name = obj.optString("displayName");
		int duration = obj.optInt("readDuration", 0);

		if (!url.isEmpty()) {
			if (name.isEmpty()) {
				name = null;
			}
			s = new Site(url, name, duration);
		}

		return s;
	}
}
