/*
 * Keeps a swipeable stack supplied with bricks fetched through the customiser, and drops any brick
 * that is already liked, skipped or in the stack. It also switches the stack view between a
 * loading logo and an error panel. loadNextPage, reloadBricks and refreshBricks all lead to
 * fetchBricks, which is guarded by the fetching flag and hands results to handleBricks or failures
 * to onFetchError. Results flagged as from cache are treated as intermediate: they add bricks but
 * leave fetching set. Only a definitive result clears the flag, and it may trigger one more reload
 * or append an empty placeholder when the stack is short. onCreateView must run before any fetch,
 * because the error and loading helpers use the views it looks up.
 */
package done.lumi.swipe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.Brick;
import done.lumi.api.requests.BricksRequest;
import done.lumi.fragment.bricklist.BrickListCustomiser;
import done.lumi.layout.LayoutUtils;
import done.lumi.pageaction.DismissSyncDb;
import done.lumi.pageaction.SavedSyncDb;
import done.lumi.preferences.LumiPreferences;
import done.lumi.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds bricks as they are retrieved from the server, and queries the server for more bricks when we run out.
 */
public class SwipeReaderAdapter extends FragmentStackViewAdapter {

    private static final String TAG = "SwipeReaderAdapter";

    /**
     * Sent as the items_per_page request parameter on every fetch.
     */
    private static final int ITEMS_PER_PAGE = 20;

    /**
     * Number of back-to-back reloads handleBricks makes when a definitive batch leaves four or
     * fewer items; with 1, there is one extra reload and then the placeholder.
     */
    private static final int MORE_FETCH_RETRY_LIMIT = 1;

    @NonNull
    private final BrickListCustomiser customiser;
    @NonNull
    private final Context mContext;
    @NonNull
    private final Activity activity;

    /**
     * These fields stay null until onCreateView runs, so clearError or showError called earlier
     * would throw NullPointerException.
     */
    private View loadingView;
    private View errorPanel;
    private TextView errorTitle;
    private TextView errorMessage;
    private View retryButton;

    /**
     * Non-null only while a receiver is registered; unregisterNetworkListener nulls it, so a
     * repeated unregister does nothing.
     */
    private BroadcastReceiver networkReceiver;

    /** Reentrancy guard for fetch requests. */
    private volatile boolean fetching = false;

    /** Number of consecutive re-fetches made because the stack was still running low. */
    private int refetchCount = 0;

    /** Whether the next non-intermediate batch will cause the previously loaded bricks (except the top item) to be removed from the stack. */
    private boolean refreshPending = false;

    /**
     * mContext is the same object as activity; it is kept under a Context type for resource and
     * receiver calls.
     */
    public SwipeReaderAdapter(FragmentManager fm, @NonNull Activity activity, SwipeableFragment.SwipeableFragmentAdapter adapter, @NonNull BrickListCustomiser customiser) {
        super(fm, adapter);
        this.activity = activity;
        this.mContext = this.activity;
        this.customiser = customiser;
    }

    @Override
    public View onCreateView(ViewGroup container, @NonNull Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_stack_manager, container, false);
        loadingView = rootView.findViewById(R.id.loading_logo);
        errorPanel = rootView.findViewById(R.id.error_panel);
        errorTitle = (TextView) rootView.findViewById(R.id.error_title);
        errorMessage = (TextView) rootView.findViewById(R.id.error_message);
        retryButton = rootView.findViewById(R.id.retryButton);
        return rootView;
    }

    @Override
    public void registerNetworkListener() {
        // A receiver is registered only when offline at this moment; if connected, recovery relies
        // on the retry button.
        if (!NetworkUtils.isConnected()) {
            networkReceiver = NetworkUtils.registerConnectivityRetry(mContext, this::retryOnNetworkChange);
        }
    }

    final void retryOnNetworkChange() {
        // Reloading is skipped unless LayoutUtils reports the activity alive, so a late
        // connectivity broadcast does not touch views of a finished screen.
        if (LayoutUtils.isActivityAlive(activity)) {
            Log.d(TAG, "Auto retry on network change, attempting reload of the page.");
            reloadBricks();
        }
    }

    @Override
    public void unregisterNetworkListener() {
        if (networkReceiver != null) {
            mContext.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void showError(String title, String message) {
        errorTitle.setText(title);
        errorMessage.setText(message);
        errorPanel.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // The click listener is rebound on each call; it sends retry analytics and then reloads.
        retryButton.setOnClickListener(this::onRetryClick);
    }

    final void onRetryClick(View view) {
        sendErrorAnalytics("retry load");
        reloadBricks();
    }

    private void clearError() {
        errorPanel.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void sendErrorAnalytics(String desc) {
        Analytics
                .eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Reader, Analytics.Action.ShowError, desc)
                .send();
    }

    private Map<String, String> buildRequestParams() {
        // A fresh map per call, for example {items_per_page=20, want_more=true}, so no request
        // shares a mutable map with another.
        Map<String, String> params = new HashMap<>();
        params.put("items_per_page", String.valueOf(ITEMS_PER_PAGE));
        params.put("want_more", "true");
        return params;
    }

    public void loadNextPage() {
        // reset=false here and true in reloadBricks; the flag is passed straight to
        // customiser.requestBricks.
        fetchBricks(buildRequestParams(), false);
    }

    public void reloadBricks() {
        fetchBricks(buildRequestParams(), true);
    }

    public void refreshBricks() {
        // The flag is set before the reload and survives a call ignored by the fetching guard, so
        // it applies to whichever definitive non-empty batch arrives next.
        refreshPending = true;
        reloadBricks();
    }

    private void fetchBricks(Map<String, String> options, boolean reset) {
        // Calls made while a request is in flight are dropped, not queued; the flag is cleared by
        // a definitive result or by onFetchError.
        if (!fetching) {
            fetching = true;
            clearError();
            Log.d(TAG, "Fetching bricks" + (reset ? " (soft expire first)" : "") + ": " + options);

            customiser.requestBricks(options, reset, r -> {
                handleBricks(r);
            }, this::onFetchError);
        }
    }

    private void handleBricks(@NonNull BricksRequest.BricksResult resp) {
        Brick[] bricks = resp.getBricks();
        String type = resp.isFromCache() ? "intermediate" : "definitive";
        Log.d(TAG, "Received " + bricks.length + " bricks (" + type + ").");
        // An empty batch adds nothing and does not consume refreshPending.
        if (bricks.length > 0) {

            // A refresh was requested and this is the definitive batch: remove the old bricks.
            if (refreshPending && !resp.isFromCache()) {
                // Old bricks are removed before filtering, so they no longer count as already in
                // the stack and the new batch may bring them back; the top item at index 0 still
                // blocks its duplicate.
                removeBricks();
                refreshPending = false;
            }

            List<Brick> filtered = filterSeenBricks(bricks);
            Log.d(TAG, "After filtering: " + filtered.size() + " left.");

            // Remove the "reached the end" empty item if present, then add the fetched bricks.
            removeItems(SwipeReaderAdapter::isPlaceholder);
            for (Brick brick : filtered) {
                addItem(new SwipeableItem(SwipeableItem.BRICK, customiser.getTimelineType(), brick));
            }
            notifyDataSetChanged();
        }

        Log.d(TAG, "In stack: " + getItemCount() + " swipeable items");

        if (!resp.isFromCache()) {
            // Now ready to receive another batch of bricks.
            LumiPreferences.forContext(mContext).saveLastLoadedPersonalRecsDate();
            // Must be cleared before the reloadBricks call below, or the guard in fetchBricks
            // would ignore that reload.
            fetching = false;

            // Example: a definitive batch leaves 3 items with refetchCount 0, so the count becomes
            // 1 and a reload runs; if that batch again leaves four or fewer, 1 is not below the
            // limit, the count resets to 0 and a placeholder is appended.
            if (getItemCount() <= 4) {
                if (refetchCount < MORE_FETCH_RETRY_LIMIT) { // Ask again, up to the retry limit.
                    Log.d(TAG, "Fetching more as still not enough in queue.");
                    refetchCount++;
                    reloadBricks();
                } else { // Give up and append an empty placeholder item.
                    Log.d(TAG, "Giving up on asking for more as hit re-fetch limit.");
                    refetchCount = 0;
                    appendEmptyItem();
                }
            }
        }
    }

    /**
     * Matches EMPTY items regardless of index; used with removeItems to clear the end-of-stack
     * placeholder.
     */
    static boolean isPlaceholder(int i, @NonNull SwipeableItem item) {
        return item.type == SwipeableItem.EMPTY;
    }

    private void appendEmptyItem() {
        // Guarantees at most one EMPTY item in the stack.
        if (!anyItemMatches(SwipeReaderAdapter::isEmptySlot)) {
            addItem(new SwipeableItem(SwipeableItem.EMPTY, customiser.getTimelineType()));
            notifyDataSetChanged();
        }
    }

    private static boolean isEmptySlot(int i, @NonNull SwipeableItem item) {
        return item.type == SwipeableItem.EMPTY;
    }

    private void removeBricks() {
        removeItems(SwipeReaderAdapter::isBrickItem);
    }

    private static boolean isBrickItem(int i, SwipeableItem item) {
        // Index 0 is kept so the card on screen survives a refresh; popup and EMPTY items are
        // never removed here.
        return i != 0 // allow the current top item to stay
                && (item.type == SwipeableItem.BRICK || item.type == SwipeableItem.LAZY_BRICK);
    }

    final void onFetchError(VolleyError error) {
        Log.w(TAG, "Failed to get bricks: " + error);
        // Clearing the flag lets the retry button or network callback start a new fetch;
        // refreshPending is left as it was.
        fetching = false;
        // The error class picks both the analytics label and the title and message strings;
        // anything not auth or no-connection falls to the unexpected-error text.
        if (error instanceof AuthFailureError) {
            sendErrorAnalytics("auth failure");
            showError(mContext.getString(R.string.error), mContext.getString(R.string.login_failed));
        } else if (error instanceof NoConnectionError) {
            sendErrorAnalytics("loading error");
            showError(mContext.getString(R.string.error_loading), mContext.getString(R.string.error_loading_desc));
        } else {
            sendErrorAnalytics("unexpected error");
            showError(mContext.getString(R.string.error_unexpected), mContext.getString(R.string.error_unexpected_desc));
        }
    }

    /**
     * Remove any bricks already liked or skipped or which are already present in the stack.
     */
    private List<Brick> filterSeenBricks(Brick[] bricks) {
        LumiApplication app = LumiApplication.getInstance();
        SavedSyncDb like = app.getSavedSyncDb();
        DismissSyncDb skip = app.getDismissSyncDb();
        // A missing database aborts the whole batch with IllegalStateException.
        if (like == null || skip == null) {
            throw new IllegalStateException("Cannot access like/skip database.");
        }
        List<Brick> filtered = new ArrayList<>();
        for (Brick brick : bricks) {
            boolean likedOrSkipped = skip.isDismissed(brick) || like.isSaved(brick);
            // Only the existing stack is checked, not bricks already accepted from this batch, so
            // two equal bricks in one batch both pass.
            boolean isInStack = isInStack(brick);
            if (!likedOrSkipped && !isInStack) {
                filtered.add(brick);
            }
        }
        return filtered;
    }

    private boolean isInStack(Brick brick) {
        return anyItemMatches((i, item) -> matchesBrick(brick, i, item));
    }

    private static boolean matchesBrick(Brick brick, int i, @NonNull SwipeableItem item) {
        // brickOf returns null for EMPTY and popup items, so they never match; a LAZY_BRICK
        // matches only once its value has been set.
        Brick existing = SwipeableItem.brickOf(item);
        return existing != null && brick.equals(existing);
    }

    @Override
    protected void onStackRunningLow() {
        // Guarded by the same four-item threshold used in handleBricks; a reload already in flight
        // makes this a no-op.
        if (getItemCount() <= 4)
            reloadBricks();
    }
}
