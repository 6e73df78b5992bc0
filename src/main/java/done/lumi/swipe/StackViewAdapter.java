/*
 * Defines the contract a stack of swipeable views uses for its data: lifecycle hooks, item count
 * and lookup, view creation, binding and recycling, view lookup by position, and state save and
 * restore. Position 0 is the top of the stack and position 1 the one beneath; the first and second
 * helpers just delegate to those positions. notifyDataSetChanged tells every observer registered
 * through the shared DataSetObservable. The package-private constructor keeps subclasses inside
 * this package.
 */
package done.lumi.swipe;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class StackViewAdapter<T> {
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    StackViewAdapter() {
    }

    public abstract void onAttach(ViewGroup parent);

    public abstract void onDetach(ViewGroup parent);

    public abstract void onStart();

    public abstract void onStop();

    public abstract int getItemCount();

    public abstract T getItem(int position);

    public abstract View createView(ViewGroup parent, Context context);

    public abstract void bindItem(ViewGroup parent, T item);

    public abstract void bindItemAt(ViewGroup parent, int position, T item);

    public abstract void recycleItemView(ViewGroup parent, int position);

    public abstract boolean hasViewAt(int position);

    public abstract View getViewAt(int position);

    public void notifyDataSetChanged() {
        this.dataSetObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        this.dataSetObservable.registerObserver(observer);
    }

    /**
     * Swiping is blocked unless a subclass overrides this.
     */
    public StackView.SwipeType getSwipeType() {
        return StackView.SwipeType.BLOCKED;
    }

    public boolean hasFirstView() {
        return this.hasViewAt(0);
    }

    public View getFirstView() {
        return this.getViewAt(0);
    }

    public T getFirstItem() {
        return this.getItem(0);
    }

    public boolean hasSecondView() {
        return this.hasViewAt(1);
    }

    public View getSecondView() {
        return this.getViewAt(1);
    }

    public T getSecondItem() {
        return this.getItem(1);
    }

    public abstract Parcelable saveState();

    public abstract void restoreState(Parcelable state, ClassLoader loader);
}
