package done.lumi.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.view.viewholder.NoResultsViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.List;

/**
 * This adapter works full in memory. It shows the whole data in the adapter (not a scrollable part of it)
 */
class TopicRecyclerAdapter extends SimpleRecyclingAdapter {

    private final Activity mActivity;
    private final ImageManager imageManager;

    /**
     * Create the {@link RecyclerView.ViewHolder} used by the adapter.
     *
     * @param parent   The {@link ViewGroup} into which the new {@link View} will be added
     * @param viewType The view type of the new {@link View}
     * @return A new ViewHolder that holds a View of the given view type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

    /**
     * Must match the view types of the ListItems that TopicAddActivity builds.
     */
    public static final int VIEW_TYPE_TOPIC = 0;
    public static final int VIEW_TYPE_NO_RESULTS = 1;

    /**
     * The activity is passed on to every row holder. TopicViewHolder requires it to be a
     * TopicAddActivity.
     */
    public TopicRecyclerAdapter(Activity activity, ImageManager imageManager, List<RecyclingViewHolder.ListItem> items) {
        super(items);
        this.mActivity = activity;
        this.imageManager = imageManager;
    }

    /**
     * Returns a view holder for the given view type.
     */
    public RecyclingViewHolder createHolderForType(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final RecyclingViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_TOPIC:
                View topicCard = TopicViewHolder.inflateView(inflater, parent);
                holder = new TopicViewHolder(topicCard, mActivity, imageManager);
                break;
            case VIEW_TYPE_NO_RESULTS:
                View noResultsView = NoResultsViewHolder.inflate(inflater, parent);
                holder = new NoResultsViewHolder(noResultsView, mActivity);
                break;
            default:
                // Any list item whose type is not one of the two constants above fails here.
                throw new RuntimeException("Invalid view type");
        }
        return holder;
    }
}
