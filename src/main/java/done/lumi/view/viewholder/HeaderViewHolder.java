/*
 * Binds a section title string into a row whose root view is a TextView, and can set the text
 * colour when the row is inflated.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import done.lumi.R;

/**
 * Section title row. The inflated layout's root view is itself the TextView.
 */
public class HeaderViewHolder extends RecyclingViewHolder<String> {

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_header, parent, false);
    }

    public static View inflateWithColor(LayoutInflater inflater, ViewGroup parent, int color) {
        // The cast relies on the layout's root being a TextView.
        TextView view = (TextView) inflate(inflater, parent);
        // The colour is set once at inflate time, so later binds change only the text.
        view.setTextColor(color);
        return view;
    }

    public HeaderViewHolder(View view, Activity activity) {
        super(view, activity);
    }

    @Override
    public void bind(String title) {
        ((TextView) itemView).setText(title);
    }
}
