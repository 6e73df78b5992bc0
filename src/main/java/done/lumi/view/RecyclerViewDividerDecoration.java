package done.lumi.view;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Draws the theme's list divider between the rows of a vertical list.
 */
public class RecyclerViewDividerDecoration extends DividerItemDecoration {
    public RecyclerViewDividerDecoration(Context context) {
        // VERTICAL suits a vertical list; the divider drawable is the theme's listDivider.
        super(context, VERTICAL);
    }
}
