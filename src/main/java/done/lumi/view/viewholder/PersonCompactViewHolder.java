/*
 * Base holder for compact person rows: it finds the name text and avatar image in the row view and
 * creates an API object owned by this holder, which subclasses use when they bind data. The static
 * inflate builds the row without attaching it to the parent, so the RecyclerView can attach it
 * itself.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.AvatarImageView;

public abstract class PersonCompactViewHolder<T> extends RecyclingViewHolder<T> {

    protected final View mView;
    protected final TextView nameView;
    protected final AvatarImageView avatarView;

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_person_compact, parent, false);
    }

    protected final LumiApi api;

    public PersonCompactViewHolder(View view, Activity activity) {
        // Same as the three-argument form with a null ImageManager.
        this(view, activity, null);
    }

    public PersonCompactViewHolder(View view, Activity activity, ImageManager imageManager) {
        super(view, activity, imageManager);
        // Runs after super(...) because getActivity() comes from the superclass. The holder itself
        // is passed as owner of the API object.
        api = LumiApplication.getInstance().createApiWithOwner(getActivity(), this);
        mView = view;
        nameView = (TextView) view.findViewById(R.id.nameView);
        avatarView = (AvatarImageView) view.findViewById(R.id.avatarView);
    }
}
