package done.lumi.timeline;

import com.android.volley.VolleyError;

/** Defines the behaviour upon error when loading a page. */
interface TimelineController$ErrorCallback {
    /**
     * Receives the Volley error from a failed page request; the loading flag is already cleared.
     */
    void onFailure(VolleyError error);
}
