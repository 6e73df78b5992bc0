package done.lumi.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.view.viewholder.LumiReactionViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder$ListItem;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.List;

/**
 * Builds reaction rows, all of view type 0, passing the screen name on to each holder.
 */
class UsersActivity$UserListAdapter extends SimpleRecyclingAdapter {

    private final Activity activity;
    private final String screenName;

    public UsersActivity$UserListAdapter(Activity activity, List<RecyclingViewHolder$ListItem> data, String screenName) {
        super(data);
        this.activity = activity;
        this.screenName = screenName;
    }

    @Override
    public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        RecyclingViewHolder viewHolder;
        switch (viewType) {
            case 0:
                view = LumiReactionViewHolder.inflateView(layoutInflater, parent);
                viewHolder = new LumiReactionViewHolder(view, activity, screenName, false);
                break;
            default:
                // Only type 0 is ever produced by UsersActivity, so any other type throws.
                throw new RuntimeException("Invalid view type.");
        }


        return viewHolder;
    }

}
