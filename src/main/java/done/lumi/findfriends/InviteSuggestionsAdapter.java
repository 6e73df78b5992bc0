/*
 * RecyclerView adapter for the invite list, mixing header rows, the share row and selectable
 * friend rows. Selection is kept as a set of adapter positions, so the set is replaced whenever
 * the item list is replaced or cleared. Friend rows report toggles to onSelectedChanged; the
 * adapter updates the set and notifies the SelectionStateListener with the new count and whether
 * everything or nothing is selected. getSelectedSuggestions maps the positions back to the
 * suggestion values.
 */
package done.lumi.findfriends;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.api.data.UserSuggestions;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.view.viewholder.HeaderViewHolder;
import done.lumi.view.viewholder.InviteViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class InviteSuggestionsAdapter extends SimpleRecyclingAdapter implements InviteViewHolder.OnSelectedChangeListener {

    public static final int TYPE_FRIENDS = 1;
    public static final int TYPE_FB_AND_TWITTER = 3;
    private final ImageManager imageManager;
    /**
     * Positions into the current items list, meaningful only until the list changes.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private final Activity activity;
    private final SelectionStateListener selectionListener;

    public InviteSuggestionsAdapter(Activity activity, SelectionStateListener listener, ImageManager imageManager, List<RecyclingViewHolder.ListItem> items) {
        super(items);
        this.activity = activity;
        this.selectionListener = listener;
        this.imageManager = imageManager;
    }

    @Override
    public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclingViewHolder viewHolder;
        switch (viewType) {
            // Type 0 is a header row, which has no named constant.
            case 0: {
                View view = HeaderViewHolder.inflate(inflater, parent);
                viewHolder = new HeaderViewHolder(view, activity);
                break;
            }
            case TYPE_FRIENDS: {
                View view = InviteViewHolder.inflate(inflater, parent);
                InviteViewHolder ivh = new InviteViewHolder(view, activity, imageManager, true);
                // Lets the row report check changes back to this adapter.
                ivh.setSelectedChangeListener(this);
                viewHolder = ivh;
                break;
            }
            case TYPE_FB_AND_TWITTER: {
                View view = InviteTwitterFacebookViewHolder.inflateView(inflater, parent);
                InviteTwitterFacebookViewHolder clvh = new InviteTwitterFacebookViewHolder(view, activity);
                viewHolder = clvh;
                break;
            }
            default: {
                // Items may only use types 0, 1 and 3; anything else throws here.
                throw new RuntimeException("Invalid view type.");
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclingViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RecyclingViewHolder.ListItem item = items.get(position);
        switch (item.type) {
            case TYPE_FRIENDS: {
                InviteViewHolder vh = (InviteViewHolder) holder;
                // Holders are recycled, so each bind restores the check state from the position
                // set.
                vh.setSelected(selectedPositions.contains(position));
                break;
            }
        }
    }

    @Override
    public void setItems(List<RecyclingViewHolder.ListItem> items) {
        selectedPositions = new HashSet<>();
        super.setItems(items);
    }

    @Override
    public void clearItems() {
        selectedPositions = new HashSet<>();
        super.clearItems();
    }

    public List<UserSuggestions.InviteSuggestion> getSelectedSuggestions() {
        List<UserSuggestions.InviteSuggestion> selected = new ArrayList<>();
        // HashSet iteration order is not list order, so the result need not follow display order;
        // each position must hold a TYPE_FRIENDS item whose value is an InviteSuggestion.
        for (int position: selectedPositions) {
            selected.add((UserSuggestions.InviteSuggestion) items.get(position).value);
        }
        return selected;
    }

    public void selectAll() {
        for (int i=0; i<items.size(); i++) {
            RecyclingViewHolder.ListItem item = items.get(i);
            // Friend rows with a null value are not selectable and are skipped.
            if (item.type == TYPE_FRIENDS && item.value != null) {
                selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();

        selectionListener.onSelectionCountChanged(selectedPositions.size());
        selectionListener.onAllSelected();
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();

        selectionListener.onSelectionCountChanged(selectedPositions.size());
        selectionListener.onNoneSelected();
    }

    /**
     * Returns true when there are no selectable rows at all.
     */
    private boolean isEverythingSelected() {
        for (int i=0; i<items.size(); i++) {
            RecyclingViewHolder.ListItem item = items.get(i);
            if (item.type == TYPE_FRIENDS && item.value != null) {
                if (!selectedPositions.contains(i)) return false;
            }
        }
        return true;
    }

    @Override
    public void onSelectedChanged(int position, boolean selected) {
        if (selected) {
            selectedPositions.add(position);
            if (isEverythingSelected()) {
                selectionListener.onAllSelected();
            }
        } else {
            selectedPositions.remove(position);
            // Unchecking any single row reports "none selected", so the toggle text returns to
            // select all even while other rows stay checked.
            selectionListener.onNoneSelected();
        }
        // The count is reported last, after the all-or-none callback.
        selectionListener.onSelectionCountChanged(selectedPositions.size());
    }

    interface SelectionStateListener {
        void onSelectionCountChanged(int number);
        void onAllSelected();
        void onNoneSelected();
    }
}
