/*
 * Flattens the contact and SUGGESTION_LUMI groups into one list of section headers and checkbox
 * rows, and builds a view holder for each view type. setSuggestions replaces the whole list
 * through setItems, so it must be called again to show new data. The listener given at
 * construction is attached to every checkbox holder, which is how row toggles reach the owning
 * activity.
 */
package done.lumi.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.UserSuggestions;
import done.lumi.api.data.UserSuggestions.FollowSuggestion;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.view.viewholder.FollowSuggestionCheckboxViewHolder;
import done.lumi.view.viewholder.HeaderViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder.ListItem;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter displaying section headers and UserSuggestion's as section items.
 */
public class FollowSuggestionsRecyclerAdapter extends SimpleRecyclingAdapter {

    private final Activity activity;
    private final FollowSuggestionCheckboxViewHolder.CheckedChangeListener checkedChangeListener;
    private final ImageManager imageManager;

    public FollowSuggestionsRecyclerAdapter(Activity activity, FollowSuggestionCheckboxViewHolder.CheckedChangeListener checkedChangeListener) {
        // Starts with an empty list so the adapter can be attached before any data arrives.
        super(Collections.emptyList());
        this.activity = activity;
        // One ImageManager is fetched here and shared by all checkbox holders.
        imageManager = LumiApplication.from(activity).getImageManager();
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setSuggestions(UserSuggestions<FollowSuggestion> contactSuggestions, UserSuggestions<FollowSuggestion> lumiSuggestions) {
        List<ListItem> items = new ArrayList<>();

        // View types: 0 = section header, 1 = follow suggestion
        if (!contactSuggestions.isEmpty()) {
            items.add(new ListItem(0, activity.getString(R.string.follow_suggestions_imported_section_title)));
            for (FollowSuggestion suggestion : contactSuggestions) {
                items.add(new ListItem(1, suggestion));
            }
        }

        if (!lumiSuggestions.isEmpty()) {
            items.add(new ListItem(0, activity.getString(R.string.follow_suggestions_lumi_section_title)));
            for (FollowSuggestion suggestion : lumiSuggestions) {
                items.add(new ListItem(1, suggestion));
            }
        }

        setItems(items);
    }

    @Override
    public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The view types match the numbers used in setSuggestions; any other value throws a
        // RuntimeException.
        switch (viewType) {
            case 0:
                View view = HeaderViewHolder.inflate(layoutInflater, parent);
                return new HeaderViewHolder(view, activity);
            case 1:
                view = FollowSuggestionCheckboxViewHolder.inflate(layoutInflater, parent);
                FollowSuggestionCheckboxViewHolder vh = new FollowSuggestionCheckboxViewHolder(view, activity, imageManager);
                // Every new checkbox holder gets the same listener, so each toggle re-runs the
                // activity's count.
                vh.setCheckedChangeListener(checkedChangeListener);
                return vh;
            default:
                throw new RuntimeException("Invalid view type.");
        }
    }
}
