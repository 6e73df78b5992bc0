/*
 * Lets a parsed result report whether it reached the listener as Volley's intermediate response, a
 * cached copy delivered before a refresh.
 */
package done.lumi.api.requests;

import com.android.volley.Response;

public abstract class CacheableResult {

    private Response response;

    public void setResponse(Response response) {
        this.response = response;
    }

    public boolean isFromCache() {
        return response != null && response.intermediate;
    }
}
