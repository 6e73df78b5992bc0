package done.lumi.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder$ListItem;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.List;

/**
 * Builds view holders for the dashboard list: type 0 is the add button, type 1 a topic.
 */
class TopicDashboardActivity$TopicRecyclerAdapter extends SimpleRecyclingAdapter {

    private final ImageManager imageManager;
    private final Activity mActivity;

    public TopicDashboardActivity$TopicRecyclerAdapter(Activity activity, ImageManager imageManager, List<RecyclingViewHolder$ListItem> list) {
        super(list);
        mActivity = activity;
        this.imageManager = imageManager;
    }

    @Override
    public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        // Stays null for any view type other than 0 or 1, and that null is returned as is.
        RecyclingViewHolder holder = null;
        // View type 0 is the "add topic" button, 1 is a topic.
        switch (viewType) {
            case 1:
                view = TopicDashboardActivity$TopicViewHolder.inflateView(layoutInflater, parent);
                holder = new TopicDashboardActivity$TopicViewHolder(view, mActivity, imageManager);
                break;
            case 0:
                view = TopicDashboardActivity$AddButtonViewHolder.inflateView(layoutInflater, parent);
                holder = new TopicDashboardActivity$AddButtonViewHolder(view, mActivity);
                break;
        }
        return holder;
    }

}
