/*
 * Screen listing users to follow. When SuggestionsRecyclerFragment delivers a result,
 * onSuggestionsLoaded stores the follow suggestions, builds a list with a contacts section and a
 * Lumi section, and sends display analytics. The "follow all" button follows every user shown in
 * those sections. populateList and followAll both read the suggestions field, which is set only in
 * onSuggestionsLoaded.
 */
package done.lumi.findfriends;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.User;
import done.lumi.api.data.UserSuggestions;
import done.lumi.api.requests.UserSuggestionsRequest.Result;
import done.lumi.view.viewholder.RecyclingViewHolder.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen that shows suggestions to follow
 */
public class FollowSuggestionsFragment extends SuggestionsRecyclerFragment {

    private UserSuggestions<UserSuggestions.FollowSuggestion> suggestions;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        setActionButton(R.string.follow_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowSuggestionsFragment.this.onFollowAllClick(v);
            }
        });
        setEmptyMessage(R.string.recommends_empty);
        return v;
    }

    final void onFollowAllClick(final View v) {
        followAll();
    }

    @Override
    protected void onSuggestionsLoaded(final Result result) {
        // The field must be set before populateList, because every getter used below filters it.
        this.suggestions = result.followSuggestions;
        populateList();
        setLoading(false);
        final LumiApplication application = LumiApplication.getInstance();
        final Tracker tracker = application.getTracker();
        // The contact count is reported under ViralityPotential and the Lumi count under
        // Onboarding, with the same action.
        Analytics.eventTracker(tracker, Analytics.Category.ViralityPotential, Analytics.Action.DisplayedFollowSuggestions,
                null, (long) getContactSuggestions().size())
                .send();
        Analytics.eventTracker(tracker, Analytics.Category.Onboarding, Analytics.Action.DisplayedFollowSuggestions,
                null, (long) getLumiSuggestions().size())
                .send();
    }

    private void populateList() {
        // Same layout as the invite lists: a type 0 header for each non-empty section, then type 1
        // follow rows.
        final List<ListItem> items = new ArrayList<>(suggestions.size());

        final UserSuggestions<UserSuggestions.FollowSuggestion> contactSuggestions = getContactSuggestions();
        if (!contactSuggestions.isEmpty()) {
            items.add(new ListItem(0, getString(R.string.find_from_contacts)));
            for (final UserSuggestions.FollowSuggestion suggestion : contactSuggestions) {
                items.add(new ListItem(1, suggestion));
            }
        }

        final UserSuggestions<UserSuggestions.FollowSuggestion> lumiSuggestions = getLumiSuggestions();
        if (!lumiSuggestions.isEmpty()) {
            items.add(new ListItem(0, getString(R.string.recommend_from_lumi)));
            for (final UserSuggestions.FollowSuggestion suggestion : lumiSuggestions) {
                items.add(new ListItem(1, suggestion));
            }
        }

        showSuggestions(items);
    }

    private UserSuggestions<UserSuggestions.FollowSuggestion> getContactSuggestions() {
        final Set<User.Source> sources = new HashSet<>(Arrays.asList(User.Source.SUGGESTION_EMAIL,
                User.Source.SUGGESTION_PHONE_NUMBER, User.Source.SUGGESTION_TWITTER));
        return suggestions.filterBySources(sources, null);
    }

    private UserSuggestions<UserSuggestions.FollowSuggestion> getLumiSuggestions() {
        return suggestions.filterBySource(User.Source.SUGGESTION_LUMI);
    }

    private void followAll() {
        final LumiApi api = LumiApplication.getInstance().createApi();
        // Only the listed suggestions, contacts and Lumi recommendations, are followed.
        final List<UserSuggestions.FollowSuggestion> shown = new ArrayList<>(getContactSuggestions());
        shown.addAll(getLumiSuggestions());
        for (final UserSuggestions.FollowSuggestion suggestion : shown) {
            // The flag is set locally before the request, so the rows redrawn below show the user
            // as followed at once; an error from the server is only logged.
            suggestion.user.following = true;
            api.followUser(suggestion.user.id, new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        FollowSuggestionsFragment.onFollowAllSuccess(response);
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    FollowSuggestionsFragment.onFollowAllError(error);
                }
            });
        }
        final FollowSuggestionsAdapter adapter = getAdapter();
        // Every position is refreshed, headers included. For example, 2 contacts and 3 Lumi
        // suggestions give 5 requests and 7 refreshed rows.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.notifyItemChanged(i);
        }
        // The count is every shown suggestion, including those whose request may later fail.
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Social, Analytics.Action.Follow, "find friends - follow all", (long) shown.size()).send();
    }

    /**
     * The handlers are static, so the request callbacks hold no reference to the fragment.
     */
    static void onFollowAllSuccess(final Boolean response) {
        // don't care
    }

    static void onFollowAllError(final VolleyError error) {
        Log.w("FollowSuggestions", "Cannot follow user.", error);
    }

}
