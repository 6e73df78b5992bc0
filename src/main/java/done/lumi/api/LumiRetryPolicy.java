package done.lumi.api;

import com.android.volley.DefaultRetryPolicy;

/**
 * The retry policy every API request starts with: Volley's default timeout, retry count and
 * backoff.
 */
public class LumiRetryPolicy extends DefaultRetryPolicy {
}
