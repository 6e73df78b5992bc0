package done.lumi.fragment.bricklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.R;

/**
 * <p>
 *     A RecyclingListFragment with added support for bricks.
 * </p>
 *
 * <p>
 *     This class observes the following lifecycle events:
 *     <ul>
 *         <li>Creates a BrickListRecyclerAdapter in onViewCreated, passing it the customiser set via setCustomiser</li>
 *     </ul>
 * </p>
 */
public class BrickListFragment extends RecyclingListFragment {

    private BrickListRecyclerAdapter adapter;
    private BrickListCustomiser customiser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brick_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses whatever customiser has been set so far. If none has been set, the adapter has no
        // brick list until setCustomiser is called.
        adapter = new BrickListRecyclerAdapter(getActivity(), this, customiser);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Gets the item adapter this fragment uses to display items.
     * @return This fragment's adapter
     */
    protected BrickListRecyclerAdapter getAdapter() {
        return adapter;
    }

    public void setCustomiser(BrickListCustomiser customiser) {
        this.customiser = customiser;
        // Once the view exists, the adapter builds a fresh BrickList from the new customiser,
        // dropping the bricks it already held.
        if (adapter != null) adapter.setCustomiser(customiser);
    }

    @Override
    public void refresh() {
        // Requires onViewCreated to have run first, since the adapter is created there.
        adapter.loadFirstPage();
    }

}
