/*
 * Fetches the topic list, hands the topics array to JsonParsing.parseTopics, and caches the result
 * with the same one-day hard and half-hour soft expiry that SitesRequest uses. Charset or JSON
 * failures, including a missing topics array, reach the error listener as a ParseError.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.JsonParsing;
import done.lumi.api.data.Topic;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicsRequest extends AuthorisedJsonRequest<List<Topic>> {
	private static final long dayTtlMillis = TimeUnit.DAYS.toMillis(1);
	private static final long halfHourTtlMillis = TimeUnit.MINUTES.toMillis(30);

	private static final String nullBody = null;

	public TopicsRequest(Context context,
	                     String url,
	                     Response.Listener<List<Topic>> listener,
	                     Response.ErrorListener errorListener) {
		super(context, Method.GET, url, nullBody, listener, errorListener);
	}

	@Override
	protected Response<List<Topic>> parseNetworkResponse(NetworkResponse response) {
		Response<List<Topic>> parsed;
		try {
			String jsonStr = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers)
			);

			JSONObject data = new JSONObject(jsonStr);
			List<Topic> topics = JsonParsing.parseTopics(
					data.getJSONArray("topics")
			);

			Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
			// One timestamp feeds both expiries. At clock T the soft expiry is T+1,800,000 ms and
			// the hard expiry T+86,400,000 ms. A null entry, from headers that forbid caching, is
			// left untouched.
			long currentMillis = System.currentTimeMillis();
			if (cache != null) {
				cache.ttl = currentMillis + dayTtlMillis;
				cache.softTtl = currentMillis + halfHourTtlMillis;
			}

			parsed = Response.success(topics, cache);
		} catch (UnsupportedEncodingException e) {
			parsed = Response.error(new ParseError(e));
		} catch (JSONException e) {
			parsed = Response.error(new ParseError(e));
		}

		return parsed;
	}
}
