/*
 * Serves a BrickList to a RecyclerView: item count, view types, holder creation and binding are
 * all passed to the list that the customiser creates. Binding a position near the end asks the
 * customiser for the next page; the result is filtered for dismissed bricks and merged into the
 * list by BrickListMerger. The merger reports each change back through this adapter's
 * MergeListener methods, which send RecyclerView notifications on the main thread. The fetching
 * flag lets only one request run at a time, and a network result or an error clears it.
 */
package done.lumi.fragment.bricklist;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import done.lumi.BrickListMerger;
import done.lumi.LumiApplication;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.api.requests.BricksRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrickListRecyclerAdapter extends RecyclerView.Adapter<BrickViewHolder> implements BrickListMerger.MergeListener {

    /**
     * Bound to the main looper, so runOnMainThread can post notifications there from any thread.
     */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private final Activity mActivity;
    private final BrickListFragment fragment;
    private final ImageManager imageManager;
    private BrickListCustomiser customiser;
    private BrickList brickList;

    /**
     * Set when a request starts and cleared from the response callbacks; volatile so each thread
     * sees the latest value.
     */
    private volatile boolean fetching = false;
    /**
     * Null until a non-empty page arrives; after that it holds the smallest next-page key seen so
     * far.
     */
    private String nextPageKey = null;
    private Map<String, String> requestParams = new HashMap<>();
    /**
     * Set by an empty page and reset by a non-empty one or a new customiser; while true, binding
     * starts no further pages.
     */
    private boolean endReached = false;

    @Override
    public BrickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBrickViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BrickViewHolder holder, int position) {
        bindBrickViewHolder(holder, position);
    }

    /**
     * With a null customiser, brickList stays null, so count, type and bind calls need
     * setCustomiser to be called first.
     */
    public BrickListRecyclerAdapter(Activity activity, BrickListFragment fragment, BrickListCustomiser customiser) {
        mActivity = activity;
        this.fragment = fragment;

        if (customiser != null) {
            setCustomiser(customiser);
        }
        imageManager = LumiApplication.from(activity).getImageManager();
    }

    @Override
    public int getItemViewType(int position) {
        return brickList.getType(position);
    }

    public BrickViewHolder createBrickViewHolder(ViewGroup parent, int viewType) {
        return brickList.createViewHolder(parent, viewType, mActivity, imageManager, this, getTimelineType());
    }

    /**
     * Binds first, then preloads neighbouring images, then may start the next page, which reads
     * the item count.
     */
    public void bindBrickViewHolder(BrickViewHolder holder, int position) {
        brickList.bindViewHolder(holder, position);
        preloadImages(position);
        maybeLoadNextPage(position);
    }

    @Override
    public int getItemCount() {
        return brickList.size();
    }

    public TimelineType getTimelineType() {
        return customiser.getTimelineType();
    }

    protected String getLogTag() {
        return "BLRA-" + (customiser != null ? customiser.getTimelineType().type : "notYetCustomised");
    }

    private Map<String, String> createBaseParams() {
        Map<String, String> params = new HashMap<>();
        // Page size for every request, first or next.
        params.put("items_per_page", String.valueOf(20));
        return params;
    }

    public void loadFirstPage() {
        fetchBricks(createBaseParams());
    }

    public void loadNextPage() {
        fragment.hideError();
        Map<String, String> params = createBaseParams();
        params.put("page_from", nextPageKey);
        fetchBricks(params);
    }

    private void fetchBricks(Map<String, String> params) {
        // A call made while a request is outstanding is dropped, not queued.
        if (!fetching) {
            fetching = true;
            Log.d(getLogTag(), "Fetching bricks: " + params);
            requestParams = params;
            fragment.onRefreshStart();
            customiser.requestBricks(params, true, this::onBricksReceived, this::onBricksError);
        }
    }

    private void onBricksReceived(BricksRequest.BricksResult bricksResult) {
        Brick[] bricks = bricksResult.getBricks();
        String resultSource = bricksResult.isFromCache() ? "cache" : "network";
        Log.d(getLogTag(), "Received " + bricks.length + " bricks from " + resultSource);
        // An empty page marks the end, even from cache, until a page with bricks comes. Only a
        // network result clears fetching, so a cached reply keeps later fetches blocked until the
        // network one arrives.
        if (bricks.length == 0) {
            Log.d(getLogTag(), "No more results.");
            endReached = true;
            if (!bricksResult.isFromCache()) {
                fetching = false;
                fragment.onLoadStart();
                fragment.setLoading(false);
            }
        } else {
            endReached = false;
            // Keys are compared as strings and only a smaller one replaces the stored key; with
            // stored "b" and a result of "a", the key becomes "a", while a result of "c" leaves
            // "b".
            if (nextPageKey == null || bricksResult.getNextPage().compareTo(nextPageKey) < 0) {
                nextPageKey = bricksResult.getNextPage();
                Log.d(getLogTag(), "Updated next page identifier to " + nextPageKey);
            }
            mergeBricks(bricksResult);
        }
    }

    private void mergeBricks(BricksRequest.BricksResult bricksResult) {
        List<Brick> bricksArray = Arrays.asList(bricksResult.getBricks());

        // filterBricks throws IllegalStateException when the dismiss database is null, and the
        // fetch stays marked as running.
        List<Brick> left = customiser.filterBricks(bricksArray);
        Log.d(getLogTag(), "Bricks left after filtering: " + left.size());

        // The merger changes the list's bricks in place and calls onItemInserted, onItemsAppended
        // or onItemMoved on this adapter.
        BrickListMerger.merge(brickList.getBricks(), left, this);

        // Cached results only fill the list; the loading state ends once the network result
        // arrives.
        if (!bricksResult.isFromCache()) {
            fragment.hideError();
            fetching = false;
            fragment.onLoadStart();
            fragment.setLoading(false);
        }
    }

    final void onBricksError(VolleyError error) {
        Log.w(getLogTag(), "Failed to get " + getTimelineType().toString() + " bricks.", error);
        fragment.onError(error);
        // Clearing the flag lets a later bind near the end start the request again.
        fetching = false;
    }

    /**
     * A brick has been removed from the list. This method removes the associated data, and if necessary,
     * transitions the views.
     * @param brick Removed brick
     */
    public void onBrickRemoved(Brick brick) {
        // removeBrick returns the brick's timeline position, or null when the brick isn't in the
        // list, so nothing is notified then.
        Integer index = brickList.removeBrick(brick);
        if (index != null) notifyItemRemoved(index);
    }

    /** Merges one brick into the list at its place by key. */
    public void insertBrick(Brick brick) {
        BrickListMerger.merge(brickList.getBricks(), Collections.singletonList(brick), this);
    }

    /**
     * Loads brick images from a number of positions from the brick index.
     * @param index Index of brick
     */
    private void preloadImages(int index) {
        // With index 10, range 4 and 12 items, positions 6 to 11 are preloaded, skipping 10,
        // because the end is clamped to the last item.
        int imageLoadRange = 4;
        int startIndex = Math.max(index - imageLoadRange, 0);
        int endIndex = Math.min(index + imageLoadRange, getItemCount() - 1);
        for (int i = startIndex; i <= endIndex; i++) {
            if (i == index) {
                // Don't reload the same image
                continue;
            }
            // Null for items that aren't article bricks, so only bricks get their images
            // preloaded.
            Brick brick = brickList.getBrick(i);
            if (brick == null) {
                continue;
            }
            if (brick.hasImage()) {
                imageManager.preloadImage(brick.getImageUrl(), 1f);
            } else if (brick.hasVideo()) {
                imageManager.preloadImage(brick.getVideoImageUrl(), 1f);
            }
        }
    }

    private void maybeLoadNextPage(int index) {
        // With 20 items, binding positions 16 to 19 requests a page (16 > 15); repeated binds
        // during a fetch are dropped by the fetching guard.
        if (index > getItemCount() - 5 && !endReached) {
            loadNextPage();
        }
    }

    /**
     * Also called by the constructor and by BrickListFragment when a customiser is set after its
     * adapter exists.
     */
    public void setCustomiser(BrickListCustomiser brickListCustomiser) {
        customiser = brickListCustomiser;
        // Replaces the brick list outright and pages the new one from its start.
        brickList = customiser.createBrickList(this);
        nextPageKey = null;
        endReached = false;
        notifyDataSetChanged();
    }

    private void runOnMainThread(Runnable notification) {
        // Already on the main thread the notification runs at once; otherwise it is posted and
        // runs later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notification.run();
        } else {
            mMainThreadHandler.post(notification);
        }
    }

    final void insertItemNow(int position) {
        notifyItemInserted(position);
    }

    @Override
    public void onItemInserted(int position) {
        // Merge callbacks may come from any thread. RecyclerView notifications stay on the main
        // thread, in the order they were made; there they run at once, before a layout pass can
        // see the changed data unannounced.
        runOnMainThread(() -> {
            insertItemNow(position);
        });
    }

    final void insertRangeNow(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemsAppended(int positionStart, int itemCount) {
        runOnMainThread(() -> {
            insertRangeNow(positionStart, itemCount);
        });
    }

    final void moveItemNow(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        runOnMainThread(() -> {
            moveItemNow(fromPosition, toPosition);
        });
    }

}
