package done.lumi.timeline;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import done.lumi.R;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.RecyclingViewHolder;

/**
 * Row that binds no data and reloads all interests when tapped.
 */
class TimelineDashboardItemAdapter$AddButtonViewHolder extends RecyclingViewHolder {
    private final View rootView;
    private final ImageView icon;

    /**
     * Items for this row must be null; any other object fails the Void cast.
     */
    @Override
    public void bind(Object item) {
        refresh((Void) item);
    }

    static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_add_button, parent, false);
    }

    public TimelineDashboardItemAdapter$AddButtonViewHolder(View view, Activity activity,
                                                            final InterestController controller, ImageManager imageLoader) {
        super(view, activity);
        this.rootView = view;
        this.icon = Views.findViewById(view, R.id.image);
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClick(controller, view);
            }
        });
    }

    /**
     * A tap on the row asks the controller to reload all interests.
     */
    private static void onAddClick(InterestController controller, View view) {
        controller.reloadAll();
    }

    public void refresh(Void item) {
    }
}
