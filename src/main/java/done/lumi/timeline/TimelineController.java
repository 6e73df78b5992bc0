package done.lumi.timeline;

import com.android.volley.VolleyError;

import done.lumi.api.requests.BricksRequest;
import done.lumi.fragment.bricklist.BrickListCustomiser;
import done.lumi.utils.ControllerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles paginated timeline loading with error callback.
 */
class TimelineController extends ControllerUtils.Controller<TimelineController.Listener> {

    private static final int ITEMS_PER_PAGE = 20;
    /** Marker stored as the next page once the end of the timeline is reached. */
    private static final String END_OF_TIMELINE = "End-Of-Timeline";


    private String nextPage;
    private final BrickListCustomiser customiser;
    /** Is the controller currently loading data? When true, new requests are ignored. */
    private boolean loading;


    /**
     * @param customiser used to request the bricks.
     */
    public TimelineController(BrickListCustomiser customiser) {
        this.customiser = customiser;
    }


    /** Loads the first page of bricks. */
    public void loadFirstPage() {
        TimelineController.this.loadPage(defaultParams(), TimelineController.this::onFirstPageResult, TimelineController.this::onFirstPageError);
    }

    /**
     * Called when the first page has been successfully loaded.
     */
    final void onFirstPageResult(BricksRequest.BricksResult result) {
        // A skipped result leaves nextPage unchanged and notifies no listener.
        if (! result.isFromCache()) {
            nextPage = result.getNextPage();
            notifyListeners(listener -> listener.onFirstPageLoaded(result));
        }
    }

    /**
     * Called when the first page loading failed.
     */
    final void onFirstPageError(VolleyError error) {
        notifyListeners(listener -> listener.onError(error, false));
    }


    /**
     * Loads the next page of bricks. If it is already loading, nothing is done.
     * @return false if there is no next page to load, true otherwise
     */
    public boolean loadNextPage() {
        // A null next page means the first page has not loaded yet; the marker means the end was
        // reached. Either way no request is sent.
        if (nextPage == null || nextPage.equals(END_OF_TIMELINE)) {
            /* The first page is not loaded yet. */
            /* There are no more older bricks. */
            return false;
        }
        Map<String, String> params = defaultParams();
        // The next page token from the previous result tells the server where to continue.
        params.put("page_from", nextPage);
        TimelineController.this.loadPage(params, TimelineController.this::onNextPageResult, TimelineController.this::onNextPageError);
        return true;
    }

    /**
     * Called when the next page has been successfully loaded.
     */
    final void onNextPageResult(BricksRequest.BricksResult result) {
        final String resultNextPage = result.getNextPage();
        // The end is reached when a page comes back empty, or when a token existed before and the
        // server now returns none. A null token while nextPage is still null keeps nextPage null.
        if (result.getBricks().length == 0 || (nextPage != null && resultNextPage == null)) {
            /* In both cases the timeline end is reached.
             * First, when the API returns an empty array.
             * Second, when no next page endpoint is provided when it was before. */
            nextPage = END_OF_TIMELINE;
        } else {
            nextPage = resultNextPage;
        }
        notifyListeners(listener -> {
            listener.onNextPageLoaded(result);
        });
    }

    /**
     * Called when the next page loading failed.
     */
    final void onNextPageError(VolleyError error) {
        notifyListeners(listener -> listener.onError(error, false));
    }


    private void loadPage(Map<String, String> params, TimelineController.ResultCallback resultCallback, TimelineController.ErrorCallback errorCallback) {
        // Only one request runs at a time; a call made while loading is dropped without any
        // callback, so loadNextPage still returns true in that case.
        if (! loading) {
            loading = true;
            customiser.requestBricks(
                    params,
                    false,
                    result -> deliverResult(resultCallback, result),
                    error -> deliverError(errorCallback, error));
        }
    }

    private void deliverResult(TimelineController.ResultCallback callback, BricksRequest.BricksResult result) {
        // The flag is cleared before the callback runs, so a callback may start the next load
        // straight away.
        loading = false;
        callback.onSuccess(result);
    }

    private void deliverError(TimelineController.ErrorCallback callback, VolleyError error) {
        loading = false;
        callback.onFailure(error);
    }
    /**
     * @return a map of default parameters, never {@code null}.
     */
    private Map<String, String> defaultParams() {
        final Map<String, String> defaultParams = new HashMap<>();
        // Every request asks for 20 items per page.
        defaultParams.put("items_per_page", String.valueOf(ITEMS_PER_PAGE));
        return defaultParams;
    }

    /** Defines the behaviour upon error when loading a page. */
    interface ErrorCallback {
        /**
         * Receives the Volley error from a failed page request; the loading flag is already cleared.
         */
        void onFailure(VolleyError error);
    }

    /** Defines the behaviour upon success when loading a page. */
    interface ResultCallback {
        /**
         * @param result obtained result.
         */
        void onSuccess(BricksRequest.BricksResult result);
    }

    /**
     * A simple implementation of the {@link TimelineController.Listener} interface.
     */
    public static class SimpleListener implements TimelineController.Listener {
        /**
         * Every callback is empty, so a subclass overrides only the events it needs.
         */
        @Override
        public void onFirstPageLoaded(BricksRequest.BricksResult result) {

        }

        @Override
        public void onNextPageLoaded(BricksRequest.BricksResult result) {

        }

        @Override
        public void onError(VolleyError error, boolean isFirst) {

        }
    }

    public interface Listener
    {

        public abstract void onFirstPageLoaded(BricksRequest.BricksResult bricksresult);

        public abstract void onNextPageLoaded(BricksRequest.BricksResult bricksresult);

        /**
         * The flag is meant to tell a first-page failure from a later one, but this controller always
         * passes false.
         */
        public abstract void onError(VolleyError volleyerror, boolean flag);
    }
}
