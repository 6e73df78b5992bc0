/*
 * RecyclerView adapter for the follow-suggestions list. The list of ListItem rows is kept by
 * SimpleRecyclingAdapter; this class only maps each row's type number to a view holder. Type 0 is
 * a header, 1 a follow-suggestion button row labelled "find friends", 2 an invite row, and 3 a
 * Twitter/Facebook invite row. The type numbers must match the ones used when the ListItems are
 * built.
 */
package done.lumi.findfriends;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.view.viewholder.FollowSuggestionButtonViewHolder;
import done.lumi.view.viewholder.HeaderViewHolder;
import done.lumi.view.viewholder.InviteViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder.ListItem;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.List;

class FollowSuggestionsAdapter extends SimpleRecyclingAdapter {

    private final Activity activity;
    private final ImageManager imageManager;

    public FollowSuggestionsAdapter(final Activity activity, final ImageManager imageManager, final List<ListItem> items) {
        super(items);
        this.activity = activity;
        this.imageManager = imageManager;
    }

    @Override
    public RecyclingViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final RecyclingViewHolder viewHolder;
        switch (viewType) {
            case 0:
                final View v = HeaderViewHolder.inflate(inflater, parent);
                viewHolder = new HeaderViewHolder(v, activity);
                break;
            case 1:
                final View followSuggestionView = FollowSuggestionButtonViewHolder.inflate(inflater, parent);
                // Rows that show users get the shared ImageManager; header and Twitter/Facebook
                // rows get only the activity.
                viewHolder = new FollowSuggestionButtonViewHolder(followSuggestionView, activity, "find friends", imageManager);
                break;
            case 2:
                final View inviteView = InviteViewHolder.inflate(inflater, parent);
                viewHolder = new InviteViewHolder(inviteView, activity, imageManager, false);
                break;
            case 3:
                final View inviteTwitterFacebookView = InviteTwitterFacebookViewHolder.inflateView(inflater, parent);
                viewHolder = new InviteTwitterFacebookViewHolder(inviteTwitterFacebookView, activity);
                break;
            default:
                // Any type other than 0 to 3 throws, so a ListItem built with an unmapped type
                // fails when its view is created.
                throw new RuntimeException("Invalid view type.");
        }
        return viewHolder;
    }

}
