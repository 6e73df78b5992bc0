package done.lumi.timeline;

import done.lumi.api.requests.BricksRequest$BricksResult;

/** Defines the behaviour upon success when loading a page. */
interface TimelineController$ResultCallback {
    /**
     * @param result obtained result.
     */
    void onSuccess(BricksRequest$BricksResult result);
}
