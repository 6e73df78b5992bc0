/*
 * Keeps the ordered list of swipeable items behind a card stack and turns the top ones into
 * fragments, each in its own container added to the stack's parent. Three lists stay
 * index-aligned: items, views and fragments, with views and fragments covering only a leading run
 * of items. Bind and unbind change views and fragments together, so position i means the same card
 * in all three. The stack view calls onAttach and onDetach as cards arrive and leave, and each
 * call tops the bound run back up to BOUND_CARDS. A parent must reach recycleItemView or
 * bindItemAt before any bind or unbind runs.
 */
package done.lumi.swipe;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack adapter whose cards are fragments: each of the top cards (at most 4) gets its own
 * container view in the stack, holding the fragment its item creates. Items further down have no
 * view until they come up.
 */
public abstract class FragmentStackViewAdapter extends StackViewAdapter<SwipeableItem> {

    /**
     * Upper limit on how many items hold a live container and fragment at once; the rest stay as
     * plain items.
     */
    private static final int BOUND_CARDS = 4;

    private final FragmentManager fragmentManager;
    private final SwipeableFragment.SwipeableFragmentAdapter fragmentAdapter;
    private final List<SwipeableItem> items = new ArrayList<>();
    // Index-aligned with the first items: views.get(i) shows items.get(i).
    private final List<View> views = new ArrayList<>();
    /**
     * Aligned with views, so fragments.get(0) is the fragment inside the top card's container.
     */
    private final List<SwipeableFragment> fragments = new ArrayList<>();
    /**
     * Set by recycleItemView and bindItemAt; bind adds containers to it and unbind removes them
     * from it.
     */
    private ViewGroup parent;

    /**
     * Receives each item with its current index in the item list.
     */
    public interface ItemMatcher {
        boolean matches(int i, SwipeableItem item);
    }

    protected FragmentStackViewAdapter(FragmentManager fm, SwipeableFragment.SwipeableFragmentAdapter adapter) {
        this.fragmentManager = fm;
        this.fragmentAdapter = adapter;
    }

    /** The view shown when no card is left. */
    public abstract View onCreateView(ViewGroup container, Context context);

    protected abstract void onStackRunningLow();

    public abstract void registerNetworkListener();

    public abstract void unregisterNetworkListener();

    @Override
    public View createView(ViewGroup parent, Context context) {
        return onCreateView(parent, context);
    }

    public void addItem(SwipeableItem item) {
        items.add(item);
    }

    /**
     * Stops at the first match; an empty list gives false.
     */
    public boolean anyItemMatches(ItemMatcher matcher) {
        for (int i = 0; i < items.size(); i++) {
            if (matcher.matches(i, items.get(i))) {
                return true;
            }
        }
        return false;
    }

    public void removeItems(ItemMatcher matcher) {
        // Walks from the end, so removing one item never shifts an index still to be checked. For
        // example, with matches at 1 and 3, removing 3 first leaves 1 in place.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (matcher.matches(i, items.get(i))) {
                // Only bound positions have a view and fragment; unbinding at the same index keeps
                // the three lists aligned after the item goes.
                if (i < views.size()) {
                    unbind(i);
                }
                items.remove(i);
            }
        }
    }

    /** The fragment of the top card, or null when no card is shown. */
    public SwipeableFragment getCurrentFragment() {
        return fragments.isEmpty() ? null : fragments.get(0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SwipeableItem getItem(int position) {
        // Positions past the end give null.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public boolean hasViewAt(int position) {
        return position < views.size();
    }

    @Override
    public View getViewAt(int position) {
        return position < views.size() ? views.get(position) : null;
    }

    @Override
    public void recycleItemView(ViewGroup parent, int count) {
        this.parent = parent;
        // Binds the next unbound index until the bound run reaches count, or the number of items
        // if that is smaller. With 6 items, 1 view and count 4, indices 1, 2 and 3 are bound.
        while (views.size() < Math.min(count, items.size())) {
            bind(views.size());
        }
    }

    @Override
    public void onAttach(ViewGroup parent) {
        recycleItemView(parent, BOUND_CARDS);
    }

    /** The top card has left the stack: its item goes, and the next card down gets a view. */
    @Override
    public void onDetach(ViewGroup parent) {
        // When no items are left there is nothing to unbind, but the refill and the low-stack
        // callback still run.
        if (!items.isEmpty()) {
            if (!views.isEmpty()) {
                unbind(0);
            }
            items.remove(0);
        }
        recycleItemView(parent, BOUND_CARDS);
        // Called on every detach, so the subclass can ask for more content as the stack drains.
        onStackRunningLow();
    }

    @Override
    public void bindItem(ViewGroup parent, SwipeableItem item) {
        bindItemAt(parent, 0, item);
    }

    @Override
    public void bindItemAt(ViewGroup parent, int position, SwipeableItem item) {
        this.parent = parent;
        items.add(position, item);
        // An insert inside or directly after the bound run gets a view at once; a deeper one stays
        // a plain item until cards above it leave.
        if (position <= views.size()) {
            bind(position);
            // Keeps the bound run at BOUND_CARDS: inserting at 1 into four views makes five, and
            // the last one is unbound while its item stays in the list.
            if (views.size() > BOUND_CARDS) {
                unbind(views.size() - 1);
            }
        }
    }

    @Override
    public StackView.SwipeType getSwipeType() {
        SwipeableFragment fragment = getCurrentFragment();
        // The top fragment decides how the card may be swiped; with no card shown the base
        // adapter's type applies.
        return fragment == null ? super.getSwipeType() : fragment.getSwipeType();
    }

    /** Runs while the stack shows no card: the network is watched and more content is asked for. */
    @Override
    public void onStart() {
        registerNetworkListener();
        onStackRunningLow();
    }

    @Override
    public void onStop() {
        // Pairs with the registration made in onStart.
        unregisterNetworkListener();
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        // Copies the items into a list stored under "items", the key restoreState reads back.
        state.putParcelableArrayList("items", new ArrayList<>(items));
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        // Removes every live fragment and container first, so no fragment keeps showing an item
        // that is replaced.
        while (!views.isEmpty()) {
            unbind(0);
        }
        items.clear();
        List<SwipeableItem> saved = bundle.getParcelableArrayList("items");
        // Only the item list is rebuilt; views come back on the next recycleItemView or onAttach.
        items.addAll(saved);
    }

    private void bind(int position) {
        SwipeableItem item = items.get(position);
        FrameLayout container = new FrameLayout(parent.getContext());
        // A generated id gives each container a distinct id for the fragment transaction to
        // target.
        container.setId(View.generateViewId());
        container.setBackgroundColor(Color.WHITE);
        parent.addView(container);

        SwipeableFragment fragment = item.createFragment(fragmentAdapter);
        // The fragment gets its item before the transaction adds it.
        fragment.onNewItem(item);
        // Committing now runs the add before bind returns, and is allowed even after the
        // activity's state has been saved.
        fragmentManager.beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();

        views.add(position, container);
        fragments.add(position, fragment);
    }

    private void unbind(int position) {
        View container = views.remove(position);
        SwipeableFragment fragment = fragments.remove(position);
        // The fragment is removed before its container leaves the parent.
        fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        parent.removeView(container);
    }
}
