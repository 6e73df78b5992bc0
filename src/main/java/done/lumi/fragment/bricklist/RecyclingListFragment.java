/*
 * Provides the shared screen logic for a list fragment that shows a recycler list with an empty
 * view, an error panel, a loading view and pull-to-refresh. Views are looked up in onViewCreated,
 * and pull-to-refresh is wired in onActivityCreated, which then calls the subclass's refresh().
 * The public hooks onRefreshStart, onLoadStart and onError let a refresh implementation report
 * progress. They share three flags: needsReload decides whether a load jumps back to the first
 * item, and pendingScrollAdjust with anchorView decides whether restoreScrollPosition nudges the
 * list after a load.
 */
package done.lumi.fragment.bricklist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.layout.LayoutUtils;
import done.lumi.view.RecyclerViewWithEmpty;

public abstract class RecyclingListFragment extends Fragment {

    protected RecyclerViewWithEmpty recyclerView;
    /**
     * Panel holding R.id.error_message; it stays hidden until showError and is hidden again by
     * hideError or retryLoad.
     */
    private View errorView;
    private View loadingView;
    private View emptyView;
    /**
     * Null until setupRefresh runs, so showRefresh, hideRefresh and setLoading need
     * onActivityCreated to have happened first.
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * First visible child captured by onRefreshStart when the list was at the top, or null
     * otherwise; restoreScrollPosition compares it by identity with the current first child.
     */
    private View anchorView;
    private boolean pendingScrollAdjust = false;
    /**
     * Set on first creation, retry and pull-to-refresh; consumed by onLoadStart, which then posts
     * a scroll to position 0, and cleared by onError.
     */
    private boolean needsReload = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerViewWithEmpty) view.findViewById(R.id.recycler_view);
        // Depends on onViewCreated running before onActivityCreated, because setupRefresh adds a
        // scroll listener to this recyclerView.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        emptyView = view.findViewById(R.id.empty_view);
        recyclerView.setEmptyView(emptyView);

        errorView = view.findViewById(R.id.error_view);
        loadingView = view.findViewById(R.id.loading_view);
        Button retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this::onRetryClicked);
    }

    private void onRetryClicked(View v) {
        retryLoad();
    }

    public void setLoadingText(String text) {
        TextView textView = (TextView) loadingView.findViewById(R.id.loading_text);
        // The loading layout may lack a loading_text child, for example after inflateEmptyView
        // swaps in a custom layout, so the text is only set when that child exists.
        if (textView != null) {
            textView.setText(text);
        }
    }

    public View inflateEmptyView(int layoutId) {
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        // Remove the old empty view
        int emptyViewPosition = parent.indexOfChild(emptyView);
        parent.removeView(emptyView);
        // Inflate and insert the custom empty view
        emptyView = getActivity().getLayoutInflater().inflate(layoutId, parent, false);
        parent.addView(emptyView, emptyViewPosition);
        // Use the loading view of the new empty view, hidden by default
        loadingView = emptyView.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        // Let the recyclerView switch out the empty view state
        recyclerView.setEmptyView(emptyView);
        return emptyView;
    }

    public void hideError() {
        errorView.setVisibility(View.GONE);
    }

    protected void showRefresh() {
        refreshLayout.setRefreshing(true);
    }

    protected void hideRefresh() {
        refreshLayout.setRefreshing(false);
    }

    protected void showError(String errorText) {
        TextView errorMessage = (TextView) errorView.findViewById(R.id.error_message);
        errorMessage.setText(errorText);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        setupRefresh(view);

        // A null bundle means a first creation rather than a restore, so only then does the first
        // load scroll to the top.
        if (savedInstanceState == null) {
            needsReload = true;
        }
        refresh();
    }

    public void retryLoad() {
        hideError();
        needsReload = true;
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Timeline, Analytics.Action.ShowError, "retry loading").send();
        refresh();
    }

    public void restoreScrollPosition() {
        if (getActivity() == null)
            return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View topView = recyclerView.getChildAt(0);
        if (topView == null)
            return;
        // This gives the top edge of the first child, margin included, relative to the list. A
        // value of 0 means the list is flush at the top.
        int topViewTopOffset = layoutManager.getDecoratedTop(topView) - ((ViewGroup.MarginLayoutParams) topView.getLayoutParams()).topMargin;
        // The nudge is only valid if the first child is the same one captured at refresh start, or
        // none was captured, and it is still flush with the top.
        boolean haveValidAnchor = (anchorView == null || anchorView == topView) && topViewTopOffset == 0;

        if (pendingScrollAdjust && haveValidAnchor) {
            // 90 dp is converted to pixels for the current screen; at a density of 2 this gives
            // 180 px, so the list scrolls 180 px back toward its start.
            float offsetDp = 90;
            float offsetPx = LayoutUtils.dipToPixels(getActivity(), offsetDp);
            recyclerView.smoothScrollBy(0, -(int) offsetPx);
        }
    }

    protected void setupRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_color1, R.color.swipe_refresh_color2, R.color.swipe_refresh_color3, R.color.swipe_refresh_color4);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Swipe-to-refresh is enabled only while LayoutUtils.isAtTop reports the list at
                // its top, so pulling down mid-list scrolls instead of refreshing.
                refreshLayout.setEnabled(LayoutUtils.isAtTop(recyclerView));
            }
        });
    }

    final void onPullRefresh() {
        needsReload = true;
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Timeline, Analytics.Action.PullToRefresh).send();
        refresh();
    }

    public abstract void refresh();

    public void onRefreshStart() {
        showRefresh();
        // The anchor is recorded only when a refresh starts at the top. Otherwise the pending
        // adjustment is cancelled, so restoreScrollPosition does nothing.
        if (LayoutUtils.isAtTop(recyclerView)) {
            pendingScrollAdjust = true;
            anchorView = recyclerView.getChildAt(0);
        } else {
            pendingScrollAdjust = false;
            anchorView = null;
        }
    }

    public void onLoadStart() {
        if (getActivity() == null) {
            return;
        }
        setLoading(true);
        // Both scroll actions are posted so that they run after the list has laid out. The scroll
        // to position 0 is queued after the scroll restore.
        recyclerView.post(this::restoreScrollPosition);
        if (needsReload) {
            needsReload = false;
            recyclerView.post(this::scrollToTop);
        }
    }

    final void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void onError(VolleyError error) {
        if (getActivity() == null) {
            return;
        }
        setLoading(false);
        if (error instanceof AuthFailureError) {
            showError(getActivity().getString(R.string.timeline_auth_error));
        } else if (error instanceof NoConnectionError) {
            showError(getActivity().getString(R.string.timeline_error_no_network));
        } else {
            showError(getActivity().getString(R.string.timeline_error_unknown));
        }
        // Cleared so that a later load does not jump to the top unless a retry or a pull sets the
        // flag again.
        needsReload = false;
    }

    protected void setLoading(boolean loading) {
        // The visibility change is posted to the view's queue, but the refresh spinner is hidden
        // at once, whether loading is starting or ending.
        loadingView.post(() -> setLoadingVisible(loading));
        hideRefresh();
    }

    final void setLoadingVisible(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
