/*
 * Shows a horizontal strip of people a brick can be shared with. bind takes a Shares value, merges
 * its Twitter suggestions and contacts into one typed item list, and installs a fresh
 * SharesListAdapter. That adapter maps item type 0 to a Twitter share row and type 1 to a contact
 * share row, and hands each row the same brick.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.R;
import done.lumi.api.contacts.Contact;
import done.lumi.api.data.Brick;
import done.lumi.api.data.UserSuggestions.TwitterInviteSuggestion;

import java.util.ArrayList;
import java.util.List;

public class SharesListViewHolder extends RecyclingViewHolder {

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_reaction_list, parent, false);
    }

    private final RecyclerView mRecyclerView;

    private final Brick brick;

    public SharesListViewHolder(View view, Activity activity, Brick brick) {
        super(view, activity);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_reactions);
        // Lays the rows out horizontally, left to right.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        this.brick = brick;
    }

    public void showShares(Shares shares) {
        // Presized to hold every entry from both lists.
        List<ListItem> all = new ArrayList<>(shares.twitterSuggestions.size() + shares.contacts.size());

        // Interleaves Twitter suggestions (type 0) and contacts (type 1)
        for (int i = 0; i < Math.max(shares.twitterSuggestions.size(), shares.contacts.size()); i++) {
            // When one list is longer, its extra entries follow one another: suggestions s0, s1,
            // s2 and contacts c0 give s0, c0, s1, s2.
            if (i < shares.twitterSuggestions.size()) {
                TwitterInviteSuggestion share = shares.twitterSuggestions.get(i);
                all.add(new ListItem(0, share));
            }
            if (i < shares.contacts.size()){
                Contact contact = shares.contacts.get(i);
                all.add(new ListItem(1, contact));
            }
        }

        // A new adapter is set on every call, replacing any rows from an earlier bind.
        mRecyclerView.setAdapter(new SharesListAdapter(getActivity(), all, brick));
    }

    @Override
    public void bind(Object item) {
        // The item must be a Shares; anything else throws ClassCastException.
        showShares((Shares) item);
    }

    /**
     * Both lists must be non-null, because showShares calls size() on each.
     */
    public static class Shares {
        public List<TwitterInviteSuggestion> twitterSuggestions;
        public List<Contact> contacts;

        public Shares(List<TwitterInviteSuggestion> twitterSuggestions, List<Contact> contacts) {
            this.twitterSuggestions = twitterSuggestions;
            this.contacts = contacts;
        }
    }

    static class SharesListAdapter extends SimpleRecyclingAdapter {

        private final Activity activity;
        private final Brick brick;

        public SharesListAdapter(Activity activity, List<ListItem> items, Brick brick) {
            super(items);

            this.activity = activity;
            this.brick = brick;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createShareViewHolder(parent, viewType);
        }

        public RecyclingViewHolder createShareViewHolder(ViewGroup parent, int type) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            // The type values here must match the ones showShares assigns.
            switch (type) {
                case 0: // Twitter suggestion
                    view = TwitterShareCompactViewHolder.inflate(inflater, parent);
                    return new TwitterShareCompactViewHolder(view, activity, brick);
                case 1: // contact
                    view = ContactShareCompactViewHolder.inflate(inflater, parent);
                    return new ContactShareCompactViewHolder(view, activity, brick);
                default:
                    // Any type other than 0 or 1 fails at once.
                    throw new RuntimeException("Invalid view type.");
            }
        }
    }
}
