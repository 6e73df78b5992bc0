/*
 * Fragment that lists every kind of invite suggestion with an invite-everyone button.
 * onSuggestionsLoaded keeps the suggestions, builds rows with the share row first and shows them.
 * The button passes the stored suggestions to MassInviter and refreshes the adapter when it
 * completes.
 */
package done.lumi.findfriends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.UserSuggestions;
import done.lumi.api.requests.UserSuggestionsRequest;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class InviteSuggestionsFragment extends SuggestionsRecyclerFragment {

    private MassInviter massInviter;
    /**
     * Assigned only in onSuggestionsLoaded.
     */
    private UserSuggestions<UserSuggestions.InviteSuggestion> suggestions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setActionButton(R.string.invite_everyone_button, this::onInviteButtonClicked);
        setEmptyMessage(R.string.invite_fragment_done_loading_no_results);
        // Created here because onResume, which forwards to it, runs after onCreateView.
        massInviter = new MassInviter(getActivity());
        return view;
    }

    final void onInviteButtonClicked(View view) {
        inviteAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        massInviter.onResume();
    }

    @Override
    protected void onSuggestionsLoaded(UserSuggestionsRequest.Result result) {
        suggestions = result.inviteSuggestions;
        List<RecyclingViewHolder.ListItem> items = new ArrayList<>(suggestions.size() + 1);
        items.add(new RecyclingViewHolder.ListItem(InviteSuggestionsAdapter.TYPE_FB_AND_TWITTER, null));
        // Every kind of invite, where the popup lists the email ones only. The first row is again
        // the share row.
        items.addAll(FindFriendsUtils.buildAllInviteItems(getActivity(), suggestions));
        showSuggestions(items);

        setLoading(false);

        FindFriendsUtils.sendSuggestionCounts(Analytics.Action.DisplayedInviteSuggestions, suggestions);
    }

    /**
     * Called when the user requests to invite all suggested people
     */
    private void inviteAll() {
        // Passes the whole stored suggestion list, since this screen has no per-row selection.
        massInviter.showInviteAllDialog(suggestions, this::onSuggestionsRefreshed, false);
    }

    final void onSuggestionsRefreshed() {
        getAdapter().notifyDataSetChanged();
    }
}
