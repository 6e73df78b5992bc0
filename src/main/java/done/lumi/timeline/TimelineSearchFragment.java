package done.lumi.timeline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.LayoutUtils;
import done.lumi.utils.Views;
import done.lumi.view.RecyclerViewGridSpacingDividerDecoration;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.Collections;

/**
 * Shows the interests list and search results using a shared InterestController, which must be set
 * before the view is created or resumed.
 */
public class TimelineSearchFragment extends Fragment {

    String searchQuery;
    View emptyView;
    TimelineDashboardItemAdapter adapter;
    private InterestController interestController;
    private TimelineSearchFragment$SearchListener searchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130903138, container, false);
        RecyclerView recyclerView = (RecyclerView) Views.findChild(view, R.id.search_results);
        emptyView = Views.findChild(view, R.id.empty);
        emptyView.setVisibility(View.GONE);

        ImageManager imageManager = LumiApplication.getInstance().getImageManager();
        adapter = new TimelineDashboardItemAdapter(getActivity(), imageManager, interestController, Collections.<RecyclingViewHolder.ListItem>emptyList(), false);
        recyclerView.setAdapter(adapter);

        int dp8 = (int) LayoutUtils.pxToDp(getContext(), getResources().getDimensionPixelSize(2131296347));
        recyclerView.addItemDecoration(new RecyclerViewGridSpacingDividerDecoration(dp8));

        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new TimelineDashboardActivity.FullWidthSpanSizeLookup(layoutManager, adapter));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is created once and reused, so the same instance can be removed in onPause
        // and in setInterestController.
        if (searchListener == null) {
            searchListener = new TimelineSearchFragment$SearchListener(this, this, interestController);
        }
        // The listener is only attached while resumed, so callbacks never touch the views of a
        // paused fragment.
        interestController.addListener(searchListener);

        interestController.loadInterests();
    }

    @Override
    public void onPause() {
        super.onPause();
        interestController.removeListener(searchListener);
    }

    /**
     * Detaches the listener from any previous controller so that controller stops calling back
     * into this fragment.
     */
    public void setInterestController(InterestController interestController) {
        if (this.interestController != null && searchListener != null) {
            this.interestController.removeListener(searchListener);
        }
        this.interestController = interestController;
    }

}
