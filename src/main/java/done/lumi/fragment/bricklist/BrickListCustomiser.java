package done.lumi.fragment.bricklist;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import done.lumi.BrickListMerger;
import done.lumi.LumiApplication;
import done.lumi.api.LumiApi;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.api.requests.BricksRequest;
import done.lumi.pageaction.DismissSyncDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *     This class should be subclassed by other classes that want to use BrickListFragment and descendants, so they
 *     can supply the data and functionality that needs to be customised for their specific timeline.
 * </p>
 *
 * <p>
 *     Two methods in this class are required to be implemented; the requestBricks method, and the
 *     getTimelineType abstract method. The former is used by BrickListFragments to fetch the bricks required.
 * </p>
 *
 * <p>
 *     Subclasses that want to support a type of content that is not supported by the
 *     {@link BrickList} base class (i.e., for handling view types other than 0, the article brick)
 *     should also override the createBrickList method to create a customised list type for their timeline.
 * </p>
 */
public abstract class BrickListCustomiser {

    private final Context mContext;
    private final LumiApi api;

    protected BrickListCustomiser(Context context, Object owner) {
        this.mContext = context;
        // The owner is passed through unchanged to the application when creating this customiser's
        // API object.
        api = LumiApplication.from(mContext).createApiWithOwner(mContext, owner);
    }

    /**
     * Creates a BrickList. Override this if you want to receive different kinds of content in this list.
     *
     * @param mergeListener A callback for when items are merged
     * @return A BrickList
     */
    public BrickList createBrickList(BrickListMerger.MergeListener mergeListener) {
        // The base list takes no notice of mergeListener. Subclasses may use it for their own list
        // type.
        return new BrickList();
    }

    /**
     * @return The context of the fragment the customiser belongs to.
     */
    protected final Context getContext() {
        return mContext;
    }

    /**
     * @return The API object associated with the fragment.
     */
    protected final LumiApi getApi() {
        return api;
    }

    /**
     * Filters out bricks that have been dismissed.
     *
     * @param bricks Bricks to filter
     * @return The filtered bricks.
     */
    protected List<Brick> filterBricks(List<Brick> bricks) {
        // Fails fast rather than returning the bricks unfiltered when no dismiss store is
        // available.
        DismissSyncDb dismissSyncDb = LumiApplication.getInstance().getDismissSyncDb();
        if (dismissSyncDb == null) {
            throw new IllegalStateException("Sync adapter is null.");
        }
        // Builds a new list and leaves the input untouched. Order is preserved, and empty input
        // gives an empty list.
        List<Brick> left = new ArrayList<>();
        for (Brick brick : bricks) {
            if (!dismissSyncDb.isDismissed(brick)) {
                left.add(brick);
            }
        }
        return left;
    }

    /**
     * Returns the type of the timeline returned via the API.
     * @see done.lumi.api.TimelineType
     * @return TimelineType
     */
    public abstract TimelineType getTimelineType();

    /**
     * Request a set of bricks to display on the screen.
     *
     * @param params Parameters to include.
     * @param dedupe Flag passed on with the request.
     * @param onResult Callback when the timeline is loaded (parse into a BricksResult first)
     * @param onError Callback if there was an error.
     * @return The Request object that was constructed for this request.
     */
    public abstract Request requestBricks(Map<String, String> params, boolean dedupe,
            Response.Listener<BricksRequest.BricksResult> onResult, Response.ErrorListener onError);

}
