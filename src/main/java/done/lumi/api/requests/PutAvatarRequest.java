/*
 * Uploads PNG bytes as the current user's avatar with a PUT. Overriding getBody and
 * getBodyContentType sends the bytes raw rather than as JSON. On success it calls
 * VolleyCacheUtils.invalidateAllTypes and reports true with no cache entry.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import done.lumi.api.LumiApi;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.auth.AuthorisedJsonRequest;

public class PutAvatarRequest extends AuthorisedJsonRequest<Boolean> {
	private final byte[] avatarBytes;

	public PutAvatarRequest(Context context,
	                        byte[] pngImageBytes,
	                        Response.Listener<Boolean> listener,
	                        Response.ErrorListener errorListener) {
		super(context, Method.PUT, LumiApi.buildUrl("/1/user/me/avatar"),
				null, listener, errorListener);
		setShouldCache(false);
		// The array is kept, not copied, so changing it before the request is sent changes what is
		// uploaded.
		this.avatarBytes = pngImageBytes;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		VolleyCacheUtils.invalidateAllTypes(this);
		return Response.success(true, null);
	}

	@Override
	public String getBodyContentType() {
		return "image/png";
	}

	@Override
	public byte[] getBody() {
		return avatarBytes;
	}
}
