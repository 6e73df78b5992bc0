/*
 * Asks whether the signed-in user has personalised recommendations, using an authorised GET of the
 * personalisation endpoint, and returns that single flag. The flag is required, so a missing or
 * non-boolean value becomes a ParseError, as does a charset problem. The reply is stored with its
 * hard expiry forced to zero, so it is never served from cache without a network call.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.LumiApi;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalisationStatusRequest
        extends AuthorisedJsonRequest<PersonalisationStatusRequest.PersonalisationStatusResult> {

    private static final String NO_BODY = null;

    public PersonalisationStatusRequest(final Context context,
                                        final Response.Listener<PersonalisationStatusResult> listener,
                                        final Response.ErrorListener errorListener) {
        super(context, Method.GET, LumiApi.buildUrl("/1/user/me/personalisation"),
                NO_BODY, listener, errorListener);
    }

    @Override
    protected Response<PersonalisationStatusResult> parseNetworkResponse(
            final NetworkResponse response) {
        try {
            final String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonRoot = new JSONObject(jsonString);
            // getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter
            // case; anything else throws.
            final boolean hasPersonalisedRecommendations = jsonRoot
                    .getBoolean("has_personalised_recs");
            final PersonalisationStatusResult results = new PersonalisationStatusResult(
                    hasPersonalisedRecommendations);
            final Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            if (cacheEntry != null) {
                // A ttl of 0 lies in the past, so Volley treats the entry as expired on every
                // lookup and goes to the network; softTtl keeps whatever the headers gave.
                cacheEntry.ttl = 0;
            }
            return Response.success(results, cacheEntry);
        } catch (final UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (final JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    public static class PersonalisationStatusResult {

        public final boolean hasPersonalisedRecs;

        PersonalisationStatusResult(final boolean hasPersonalisedRecs) {
            this.hasPersonalisedRecs = hasPersonalisedRecs;
        }

    }
}
