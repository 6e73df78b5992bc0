/*
 * Base RecyclerView adapter over a list of typed ListItems. Each item's type becomes the row's
 * view type, and binding passes the item's value to RecyclingViewHolder.bind. Subclasses supply
 * onCreateViewHolder and may extend the typed onBindViewHolder.
 */
package done.lumi.view.viewholder;

import android.support.v7.widget.RecyclerView;

import done.lumi.view.viewholder.RecyclingViewHolder.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SimpleRecyclingAdapter extends RecyclerView.Adapter {

    /**
     * The constructor overwrites this default, so its value matters only if the constructor is
     * given the same empty list.
     */
    protected List<ListItem> items = Collections.emptyList();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder this adapter creates must be a RecyclingViewHolder, or the cast throws.
        onBindViewHolder((RecyclingViewHolder) viewHolder, position);
    }

    /**
     * Subclasses override this form to add to the binding of their rows.
     */
    public void onBindViewHolder(RecyclingViewHolder viewHolder, int position) {
        bind(viewHolder, position);
    }

    public SimpleRecyclingAdapter(List<ListItem> items) {
        this.items = items;
    }

    /**
     * Keeps the caller's list itself and redraws all rows.
     */
    public void setItems(List<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<ListItem> items) {
        int originalItemCount = this.items.size();
        // The current list must accept addAll; the list installed by clearItems does.
        this.items.addAll(items);
        // Reports only the new rows: with 3 existing items and 2 added, positions 3 and 4 are
        // inserted.
        notifyItemRangeInserted(originalItemCount, items.size());
    }

    public void clearItems() {
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void bind(RecyclingViewHolder viewHolder, int position) {
        ListItem item = items.get(position);

        viewHolder.bind(item.value);
    }

    @Override
    public int getItemViewType(int position) {
        // This value reaches the subclass's onCreateViewHolder as viewType.
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
