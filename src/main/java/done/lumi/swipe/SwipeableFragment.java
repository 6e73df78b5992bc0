package done.lumi.swipe;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * The base class for fragments that are shown in the swipeable stack.
 * A child fragment can
 * call {@link #getAdapter()} to request the adapter to perform actions such as
 * {@link SwipeableFragment.SwipeableFragmentAdapter#pushItemNext}
 * {@link SwipeableFragment.SwipeableFragmentAdapter#dismissPage}
 * or override {@link #onBackPressed()}.
 */
public abstract class SwipeableFragment extends Fragment {

    /**
     * Shared no-op adapter used before setAdapter and after onDestroyView, so a fragment's calls
     * to getAdapter never give null; calls only log a warning.
     */
    private static SwipeableFragmentAdapter defaultAdapter = new SwipeableFragmentAdapter() {
        @Override
        public void pushItemNext(SwipeableItem item) {
            Log.w("SwipeableFragment", "Called pushItemNext() but there's no adapter set.");
        }

        @Override
        public void dismissPage(boolean right) {
            Log.w("SwipeableFragment", "Called dismissPage() but there's no adapter set.");
        }

        @Override
        public void showLikesPanel() {
            Log.w("SwipeableFragment", "Called showLikesPanel() but there's no adapter set.");
        }

        @Override
        public void fetchNewContent() {
            Log.w("SwipeableFragment", "Called fetchNewContent() but there's no adapter set.");
        }
    };

    private SwipeableFragmentAdapter adapter = defaultAdapter;

    /** Does nothing by default. */
    public void setActionAdapter(@NonNull ActionAdapter adapter) {

    }

    public void setAdapter(SwipeableFragmentAdapter adapter) {
        this.adapter = adapter;
    }

    public SwipeableFragmentAdapter getAdapter() {
        return adapter;
    }

    @NonNull
    public abstract StackView.SwipeType getSwipeType();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the real adapter once the view is gone, so later calls hit the no-op one.
        adapter = defaultAdapter;
    }

    /**
     * @return whether the fragment has consumed the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Does nothing by default.
     */
    public void onNewItem(SwipeableItem item) {}

    public interface SwipeableFragmentAdapter {
        void pushItemNext(SwipeableItem item);
        void dismissPage(boolean animate);
        void showLikesPanel();
        void fetchNewContent();
    }

}
