/*
 * Switches between the list and a separate empty view whenever the adapter's item count may have
 * changed. An observer registered on the current adapter calls updateEmptyView on full changes,
 * inserts and removals. setAdapter moves that observer from the old adapter to the new one.
 */
package done.lumi.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that hides itself and shows its empty view while its adapter has no items.
 */
public class RecyclerViewWithEmpty extends RecyclerView {
    private View emptyView;

    /**
     * Only reacts to notifications that can change the item count.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerViewWithEmpty(Context context) {
        super(context);
    }

    public RecyclerViewWithEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // Detaching the observer from the old adapter stops its changes from toggling this view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Applies the new adapter's count at once, without waiting for its first notification.
        updateEmptyView();
    }

    /**
     * Nothing switches until an adapter is set.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        Adapter adapter = getAdapter();
        // Does nothing until both an empty view and an adapter exist.
        if (emptyView != null && adapter != null) {
            boolean empty = adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            // With 0 items the empty view shows and the list is gone; any item reverses that.
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
