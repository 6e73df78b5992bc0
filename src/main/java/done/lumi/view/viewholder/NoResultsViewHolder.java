/*
 * Shows a single message in a row whose whole item view is the TextView. bind passes the adapter's
 * data straight to it as a String.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import done.lumi.R;

/**
 * A text that tells there were no found results
 */
public class NoResultsViewHolder extends RecyclingViewHolder {
    @Override
    public void bind(Object data) {
        setMessage((String) data);
    }

    public static View inflate(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_no_results, container, false);
    }

    private TextView textView;

    public NoResultsViewHolder(View itemView, Activity activity) {
        super(itemView, activity);

        // The item view must itself be a TextView, or this cast throws ClassCastException.
        this.textView = (TextView) itemView;
    }

    public void setMessage(String query) {
        textView.setText(query);
    }
}
