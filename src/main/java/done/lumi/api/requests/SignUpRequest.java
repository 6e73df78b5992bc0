/*
 * A sign-up request whose success is simply true with no cache entry. Its error handling turns a
 * 400 response into a ValidationError that carries the server's message.
 */
package done.lumi.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.ValidationError;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpRequest extends LumiJsonRequest<Boolean> {
	private static void forwardError(Response.ErrorListener listener, VolleyError error) {
		handleError(error, listener);
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		return Response.success(true, null);
	}

	private static void handleError(VolleyError error, Response.ErrorListener listener) {
		// Only a 400 status is rewritten. Errors without a networkResponse, such as a timeout, and
		// any other status reach the listener unchanged.
		if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
			try {
				String jsonStr = new String(
						error.networkResponse.data,
						HttpHeaderParser.parseCharset(error.networkResponse.headers)
				);

				JSONObject data = new JSONObject(jsonStr);
				// A 400 body that is not valid JSON, or that lacks a string "error" key, is
				// reported as a ParseError instead.
				String message = data.getString("error");
				listener.onErrorResponse(new ValidationError(message));
			} catch (UnsupportedEncodingException e) {
				listener.onErrorResponse(new ParseError(e));
			} catch (JSONException e) {
				listener.onErrorResponse(new ParseError(e));
			}
		}
		else {
			listener.onErrorResponse(error);
		}
	}

	protected SignUpRequest() {
		super(Method.GET, null, null, null, null);
	}
}
