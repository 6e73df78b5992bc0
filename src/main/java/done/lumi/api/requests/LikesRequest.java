/*
 * UsersRequest variant that changes only the cache lifetimes it asks for: a soft TTL of 600,000 ms
 * and a hard TTL of 0, both passed to UsersRequest through these two overrides.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LikesRequest extends UsersRequest {

    public LikesRequest(final Context context, final String url,
                        final Map<String, String> params,
                        final Response.Listener<UsersResult> listener,
                        final Response.ErrorListener errorListener) {
        super(context, url, params, listener, errorListener);
    }

    @Override
    protected long getSoftTtl() {
        return TimeUnit.MINUTES.toMillis(10);
    }

    @Override
    protected long getTtl() {
        return 0;
    }
}
