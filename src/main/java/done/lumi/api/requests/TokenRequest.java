package done.lumi.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.analytics.AnalyticsErrorLogger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password-grant token request. The error listener is wrapped in AnalyticsErrorLogger together
 * with the URL and method.
 */
public class TokenRequest extends LumiRequest {
	Response.Listener<AuthDetails> listener;
	private String username;
	private String password;

	@Override
	protected void deliverResponse(Object response) {
		// The cast holds only while parseNetworkResponse produces AuthDetails results.
		deliverAuthDetails((AuthDetails) response);
	}

	public TokenRequest(String url,
	                    String username,
	                    String password,
	                    Response.Listener<AuthDetails> listener,
	                    Response.ErrorListener errorListener) {
		super(Method.POST, url, new AnalyticsErrorLogger(errorListener, url, Method.POST));
		this.listener = listener;
		this.username = username;
		this.password = password;
	}

	/**
	 * Subclasses can override this to change how the parsed details reach a listener.
	 */
	protected void deliverAuthDetails(AuthDetails details) {
		listener.onResponse(details);
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("username", this.username);
		postData.put("password", this.password);
		postData.put("grant_type", "password");
		postData.put("client_id", "YOUR_CLIENT_ID");
		return postData;
	}

	@Override
	protected Response<AuthDetails> parseNetworkResponse(NetworkResponse response) {
		return parseAuthDetails(response);
	}

	/**
	 * All four fields are required; any missing key yields a ParseError. The result is never
	 * cached because the entry is null. The method is static so other requests can parse the same
	 * response shape.
	 */
	protected static Response<AuthDetails> parseAuthDetails(NetworkResponse response) {
		Response<AuthDetails> parsed;
		try {
			String jsonStr = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers)
			);

			JSONObject data = new JSONObject(jsonStr);
			int userId = data.getInt("user_id");
			String username = data.getString("username");
			String bearerToken = data.getString("access_token");
			String ghostToken = data.getString("ghost_token");

			AuthDetails details = new AuthDetails(userId, username, bearerToken, ghostToken);
			parsed = Response.success(details, null);
		} catch (UnsupportedEncodingException e) {
			parsed = Response.error(new ParseError(e));
		} catch (JSONException e) {
			parsed = Response.error(new ParseError(e));
		}

		return parsed;
	}

	/**
	 * Contains the details from a successful authentication request.
	 */
	public static class AuthDetails {
		public final int userId;

		public final String username;

		/**
		 * The bearer token from the authenticated account.
		 */
		public final String accessToken;

		/**
		 * The ghost token for the account.
		 */
		public final String ghostToken;

		/**
		 * Creates a new authentication details object using the provided details.
		 * @param userId The ID of the authenticated user.
		 * @param username The username of the authenticated user.
		 * @param accessToken The bearer token from the authenticated account.
		 * @param ghostToken The ghost token for the account.
		 */
		public AuthDetails(int userId, String username,
		                   String accessToken, String ghostToken) {
			this.userId = userId;
			this.username = username;
			this.accessToken = accessToken;
			this.ghostToken = ghostToken;
		}
	}
}
