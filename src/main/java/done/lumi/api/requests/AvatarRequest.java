/*
 * Fetches an avatar image, decodes the body into a Bitmap, and caches it for a fixed hour whatever
 * expiry the server's headers give. Bytes that cannot be decoded become an error instead of a
 * result.
 */
package done.lumi.api.requests;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.auth.AuthorisedJsonRequest;

import java.util.concurrent.TimeUnit;

/**
 * Downloads an avatar image at a given URL and stores an extended cache TTL
 */
public class AvatarRequest extends AuthorisedJsonRequest<AvatarRequest.AvatarResult> {

    private static final String NO_BODY = null;
    public static final long CACHE_DURATION = TimeUnit.HOURS.toMillis(1);

    public AvatarRequest(Context context, String url, Listener<AvatarResult> listener,
            ErrorListener errorListener) {
        super(context, Method.GET, url, NO_BODY, false, listener, errorListener);
    }

    @Override
    protected Response<AvatarResult> parseNetworkResponse(NetworkResponse networkResponse) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(networkResponse.data, 0,
                networkResponse.data.length);

        // decodeByteArray returns null when the bytes are not a decodable image, so such a
        // response reaches the error listener.
        if (bitmap == null) {
            return Response.error(new VolleyError("Avatar image could not be decoded"));
        } else {
            AvatarResult result = new AvatarResult(bitmap);

            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(networkResponse);
            if (entry != null) {
                // Overwrites the header-derived expiry: the soft and hard TTL are both one hour
                // from parse time. The cached avatar is served without refresh until then and
                // refetched after. If parseCacheHeaders yields no entry, the avatar is not cached.
                entry.ttl = System.currentTimeMillis() + CACHE_DURATION;
                entry.softTtl = entry.ttl;
            }

            return Response.success(result, entry);
        }
    }

    public static class AvatarResult {

        public final Bitmap bitmap;

        AvatarResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
