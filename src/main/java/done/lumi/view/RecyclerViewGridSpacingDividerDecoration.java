package done.lumi.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the cells of a grid evenly: each cell gets half the spacing on every side, so neighbouring
 * cells end up one full spacing apart.
 */
public class RecyclerViewGridSpacingDividerDecoration extends RecyclerView.ItemDecoration {
    private final int spacingDp;

    /**
     * @param spacingDp the spacing between cells in dp
     */
    public RecyclerViewGridSpacingDividerDecoration(int spacingDp) {
        this.spacingDp = spacingDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        float density = parent.getResources().getDisplayMetrics().density;
        // Converted from dp on each call. For example, 8 dp at density 2 gives 16 px, so 8 px per
        // side.
        int half = Math.round(spacingDp * density / 2);
        // The outer edges also get half, so the grid has half a spacing around it.
        outRect.set(half, half, half, half);
    }
}
