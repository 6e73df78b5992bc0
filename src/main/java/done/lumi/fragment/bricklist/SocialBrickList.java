/*
 * Creates the row holders for the social timeline, which uses a single row layout,
 * brick_row_social, bound by SocialBrickViewHolder.
 */
package done.lumi.fragment.bricklist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.R;
import done.lumi.api.TimelineType;

public class SocialBrickList extends BrickList {

    @Override
    public BrickViewHolder createViewHolder(ViewGroup parent, int viewType, Activity activity, ImageManager imageManager, BrickListRecyclerAdapter adapter, TimelineType timelineType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.brick_row_social, parent, false);
                return new SocialBrickViewHolder(view, adapter, activity, imageManager, timelineType);
            // Any view type other than 0 is rejected, so an adapter that reports other types will
            // crash here.
            default:
                throw new IllegalArgumentException("Invalid view type");
        }
    }

}
