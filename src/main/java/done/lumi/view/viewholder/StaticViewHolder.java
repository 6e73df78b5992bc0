/*
 * Holder for rows whose content is fixed by their layout. create inflates the given layout
 * resource without attaching it to the parent, and bind ignores its argument.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class StaticViewHolder extends RecyclingViewHolder<Object> {

    /**
     * Private, so instances are made only through create.
     */
    private StaticViewHolder(View view, Activity activity) {
        super(view, activity);
    }

    public static StaticViewHolder create(Activity activity, LayoutInflater inflater, ViewGroup parent, @LayoutRes int resource) {
        View view = inflater.inflate(resource, parent, false);
        return new StaticViewHolder(view, activity);
    }

    @Override
    public void bind(Object obj) {
        //Do nothing
    }
}
