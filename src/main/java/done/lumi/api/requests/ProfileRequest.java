/*
 * Decodes a profile response into an immutable ProfileResult and replaces the server's expiry with
 * a fixed lifetime. The listeners pass straight to AuthorisedJsonRequest. parseNetworkResponse
 * runs only on responses that Volley has not already treated as errors.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.auth.AuthorisedJsonRequest;
import done.lumi.utils.BrickUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of a user profile, parsed into ProfileResult and cached for ten minutes whatever the
 * server's expiry headers say, unless the server forbids storing it.
 */
public class ProfileRequest extends AuthorisedJsonRequest<ProfileRequest.ProfileResult> {
	/**
	 * Ten minutes, or 600,000 ms. The field is public, so other code can read the same lifetime.
	 */
	public static final long cacheTtlMillis = TimeUnit.MINUTES.toMillis(10);

	/**
	 * Passed as the body argument, because a GET sends no body.
	 */
	private static final String nullBody = null;

	public ProfileRequest(Context context,
	                         String url,
	                         Response.Listener<ProfileResult> listener,
	                         Response.ErrorListener errorListener) {
		super(context, Method.GET, url, nullBody, listener, errorListener);
	}

	@Override
	protected Response<ProfileResult> parseNetworkResponse(NetworkResponse response) {
		Response<ProfileResult> parsed;
		try {
			// Decodes using the charset named in Content-Type; HttpHeaderParser falls back to
			// ISO-8859-1 when none is given.
			String jsonStr = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers)
			);

			JSONObject data = new JSONObject(jsonStr);
			// Each get call throws JSONException when its key is missing or has the wrong type,
			// which turns the whole response into a ParseError. Only location is optional, and it
			// becomes an empty string when absent.
			int id = data.getInt("id");
			String username = data.getString("username");
			String name = data.getString("name");
			String email = data.getString("email");
			String webUrl = data.getString("web_url");
			boolean hasProfile = data.getBoolean("has_profile");
			boolean hasTwitter = data.getBoolean("has_twitter");
			boolean hasTwitterWritePerm = data.getBoolean("has_twitter_write_permission");
			boolean isPrivate = data.getBoolean("is_private");
			String location = data.optString("location", "");
			Date joinDate = BrickUtils.parseDate(data.getString("date_joined"));

			ProfileResult res = new ProfileResult(
					id, username, name, email, webUrl, hasProfile,
					hasTwitter, hasTwitterWritePerm, isPrivate, location,
					joinDate);

			Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
			// Volley returns a null entry when the headers forbid caching, and it is left null so
			// nothing is stored. Otherwise, with the clock at 1,000,000 ms, both ttl and softTtl
			// become 1,600,000. The entry is then served without a refresh until it expires, and
			// refetched after that.
			if (cache != null) {
				cache.ttl = System.currentTimeMillis() + cacheTtlMillis;
				cache.softTtl = cache.ttl;
			}

			parsed = Response.success(res, cache);
		} catch (UnsupportedEncodingException e) {
			parsed = Response.error(new ParseError(e));
		} catch (JSONException e) {
			parsed = Response.error(new ParseError(e));
		}

		return parsed;
	}

	/**
	 * Holds the parsed fields immutably. Its constructor is package-private, so only code in this
	 * package creates it.
	 */
	public static class ProfileResult {
		public final int id;
		public final String username;
		public final String name;
		public final String email;
		public final String webUrl;
		public final boolean hasProfile;
		public final boolean hasTwitter;
		public final boolean hasTwitterWritePermission;
		public final boolean isPrivate;
		public final String location;
		public final Date dateJoined;

		ProfileResult(int id,
		                 String username,
		                 String name,
		                 String email,
		                 String webUrl,
		                 boolean hasProfile,
		                 boolean hasTwitter,
		                 boolean hasTwitterWritePermission,
		                 boolean isPrivate,
		                 String location,
		                 Date dateJoined) {
			this.id = id;
			this.username = username;
			this.name = name;
			this.email = email;
			this.webUrl = webUrl;
			this.hasProfile = hasProfile;
			this.hasTwitter = hasTwitter;
			this.hasTwitterWritePermission = hasTwitterWritePermission;
			this.isPrivate = isPrivate;
			this.location = location;
			this.dateJoined = dateJoined;
		}
	}
}
