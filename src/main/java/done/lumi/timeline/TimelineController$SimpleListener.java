package done.lumi.timeline;

import com.android.volley.VolleyError;

import done.lumi.api.requests.BricksRequest$BricksResult;

/**
 * A simple implementation of the {@link TimelineController$Listener} interface.
 */
public class TimelineController$SimpleListener implements TimelineController$Listener {
    /**
     * Every callback is empty, so a subclass overrides only the events it needs.
     */
    @Override
    public void onFirstPageLoaded(BricksRequest$BricksResult result) {

    }

    @Override
    public void onNextPageLoaded(BricksRequest$BricksResult result) {

    }

    @Override
    public void onError(VolleyError error, boolean isFirst) {

    }
}
