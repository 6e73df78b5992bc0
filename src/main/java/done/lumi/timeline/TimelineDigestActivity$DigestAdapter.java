package done.lumi.timeline;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;

/**
 * Simple brick recycler view adapter.
 * Creates image brick holders and no-image brick holders.
 */
class TimelineDigestActivity$DigestAdapter extends RecyclerView.Adapter {

    final TimelineDigestActivity activity;
    private Brick[] bricks = new Brick[0];
    private final Activity hostActivity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStory((BaseStoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStoryHolder(parent, viewType);
    }

    public TimelineDigestActivity$DigestAdapter(TimelineDigestActivity activity, Activity hostActivity) {
        super();
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    public BaseStoryViewHolder createStoryHolder(ViewGroup parent, int viewType) {
        BaseStoryViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (viewType) {
            case 0:
                v = TimelineDigestActivity$NoImageViewHolder.createView(inflater, parent);
                holder = new TimelineDigestActivity$NoImageViewHolder(activity, hostActivity, activity.getApi(), v);
                break;
            case 1:
                v = TimelineDigestActivity$ImageViewHolder.createView(inflater, parent);
                holder = new TimelineDigestActivity$ImageViewHolder(activity, hostActivity, activity.getApi(), v);
                break;
            default:
                throw new IllegalArgumentException("Invalid view type");
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is for bricks with an image or video, 0 for the rest. These values must match the
        // cases in createStoryHolder, which throws for any other type.
        Brick brick = bricks[position];
        if (brick.hasImage() || brick.hasVideo()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return bricks.length;
    }

    public void bindStory(BaseStoryViewHolder holder, int position) {
        holder.bind(TimelineType.Personal, bricks[position], position);
    }

    /**
     * Keeps the given array itself, the same one handed to the pager adapter, and rebinds every
     * row.
     */
    public void setBricks(Brick[] bricks) {
        this.bricks = bricks;
        notifyDataSetChanged();
    }

    /**
     * Throws for an index outside the current array, including any index before the first load.
     */
    public Brick getBrickAt(int index) {
        return bricks[index];
    }
}
