package done.lumi.view.viewholder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import done.lumi.fragment.bricklist.ImageManager;

/**
 * Holder for one row of a SimpleRecyclingAdapter. It keeps the activity it was made for, and the
 * image manager when one is given, and binds the value of the row's ListItem.
 */
public abstract class RecyclingViewHolder<T> extends RecyclerView.ViewHolder {
    private final Activity activity;
    private final ImageManager imageManager;

    public RecyclingViewHolder(View itemView, Activity activity) {
        this(itemView, activity, null);
    }

    public RecyclingViewHolder(View itemView, Activity activity, ImageManager imageManager) {
        super(itemView);
        this.activity = activity;
        this.imageManager = imageManager;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Null when the holder was made without one.
     */
    public ImageManager getImageManager() {
        return imageManager;
    }

    /**
     * Holders that show no data (T is Void) override bindVoid instead.
     */
    public void bind(T item) {
        // By default this passes null on to bindVoid, so holders of Void data need not override
        // bind.
        bindVoid(null);
    }

    /**
     * Does nothing unless overridden; a holder that overrides neither method just shows its
     * inflated layout.
     */
    public void bindVoid(Void value) {
    }

    /**
     * One row of a list: its view type and the value its holder binds.
     */
    public static class ListItem {
        public final int type;
        /**
         * Its type must match the T of the holder for this view type; nothing checks that here.
         */
        public final Object value;

        public ListItem(int type, Object value) {
            this.type = type;
            this.value = value;
        }
    }
}
