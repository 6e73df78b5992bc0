/*
 * Turns invite suggestions into list rows and sends virality analytics. Each non-empty group gets
 * a type 0 header row followed by its suggestion rows. sendSuggestionCounts tallies suggestions by
 * source and sends one event per channel through sendViralityEvent.
 */
package done.lumi.findfriends;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.User;
import done.lumi.api.data.UserSuggestions;
import done.lumi.view.viewholder.RecyclingViewHolder.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FindFriendsUtils {

    static List<ListItem> buildAllInviteItems(final Context context, final UserSuggestions<UserSuggestions.InviteSuggestion> suggestions) {
        // The capacity is the suggestion count; the header rows can exceed it, and the ArrayList
        // grows as needed.
        final List<ListItem> list = new ArrayList<>(suggestions.size());

        final Set<User.Source> nonTwitterInviteSources = new HashSet<>(Arrays.asList(User.Source.SUGGESTION_EMAIL,
                User.Source.SUGGESTION_PHONE_NUMBER));

        final UserSuggestions<UserSuggestions.TwitterInviteSuggestion> twitterSuggestions = suggestions.filterBySource(User.Source.SUGGESTION_TWITTER);
        // Twitter suggestions go in one section, email and phone suggestions in the other;
        // suggestions from any other source appear in neither.
        final UserSuggestions<UserSuggestions.InviteSuggestion> nonTwitterSuggestions = suggestions.filterBySources(nonTwitterInviteSources, null);

        // A header is added only for a non-empty section. For example, 2 Twitter and 3 email
        // suggestions give header, 2 rows, header, 3 rows: 7 items.
        if (!twitterSuggestions.isEmpty()) {
            list.add(new ListItem(0, context.getString(R.string.find_invite_twitter)));
            for (final UserSuggestions.TwitterInviteSuggestion suggestion : twitterSuggestions) {
                list.add(new ListItem(2, suggestion));
            }
        }
        if (!nonTwitterSuggestions.isEmpty()) {
            list.add(new ListItem(0, context.getString(R.string.find_invite_other)));
            for (final UserSuggestions.InviteSuggestion suggestion : nonTwitterSuggestions) {
                list.add(new ListItem(2, suggestion));
            }
        }
        return list;
    }

    static List<ListItem> buildEmailInviteItems(final Context context, final UserSuggestions<UserSuggestions.InviteSuggestion> suggestions) {
        final List<ListItem> list = new ArrayList<>(suggestions.size());

        final UserSuggestions<UserSuggestions.InviteSuggestion> emailSuggestions = suggestions.filterBySource(User.Source.SUGGESTION_EMAIL);
        if (!emailSuggestions.isEmpty()) {
            list.add(new ListItem(0, context.getString(R.string.find_invite_other)));
            for (final UserSuggestions.InviteSuggestion suggestion : emailSuggestions) {
                // Email invites use type 1, the selectable invite row of InviteSuggestionsAdapter.
                list.add(new ListItem(1, suggestion));
            }
        }
        return list;
    }

    static void sendViralityEvent(final Analytics.Action action, final String method, final Long count) {
        final LumiApplication application = LumiApplication.getInstance();
        final Tracker tracker = application.getTracker();
        // A null count, meaning no suggestion had that source, is sent as 0.
        Analytics.eventTracker(tracker, Analytics.Category.ViralityPotential, action, method, count == null ? 0L : count).send();
    }

    /**
     * Send analytics with the number of Twitter, email and SMS suggestions
     * @param action
     * @param suggestions
     * @param <T>
     */
    static <T extends UserSuggestions.UserSuggestion> void sendSuggestionCounts(final Analytics.Action action, final UserSuggestions<T> suggestions) {
        // count each different type
        final Map<User.Source, Long> suggestionCounts = new HashMap<>();
        for (final T suggestion : suggestions) {
            // Example: sources [TWITTER, PHONE, TWITTER] give TWITTER→2 and PHONE→1. EMAIL is then
            // never put, so its get returns null and is reported as 0.
            final long currentCount = suggestionCounts.containsKey(suggestion.source) ? suggestionCounts.get(suggestion.source) : 0L;
            suggestionCounts.put(suggestion.source, currentCount + 1);
        }
        final Long twitterCount = suggestionCounts.get(User.Source.SUGGESTION_TWITTER);
        final Long emailCount = suggestionCounts.get(User.Source.SUGGESTION_EMAIL);
        final Long smsCount = suggestionCounts.get(User.Source.SUGGESTION_PHONE_NUMBER);
        sendViralityEvent(action, "twitter", twitterCount);
        sendViralityEvent(action, "email", emailCount);
        sendViralityEvent(action, "sms", smsCount);
    }

}
