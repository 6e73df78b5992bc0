/*
 * Shows a share panel for a brick: people to invite (Twitter invite suggestions from the API plus
 * the device's top contacts), followed by the apps that can receive the brick's share intent.
 * Construction reads the contacts and starts the suggestions request. The adapter is rebuilt when
 * suggestions arrive and when setSharePanel supplies the activity and brick, and it stays null
 * until both are set. Each rebuild collects ListItems, one header per section, and hands them to
 * the nested adapter, which maps item types to view holders.
 */
package done.lumi.slidingpanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.contacts.Contact;
import done.lumi.api.contacts.ContactManager;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.User;
import done.lumi.api.data.UserSuggestions;
import done.lumi.api.requests.UserSuggestionsRequest;
import done.lumi.sharing.ShareApps;
import done.lumi.sharing.Sharing;
import done.lumi.view.viewholder.AppsListViewHolder;
import done.lumi.view.viewholder.HeaderViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder.ListItem;
import done.lumi.view.viewholder.SharesListViewHolder;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareRecyclerView extends RecyclerView {

    private Activity mActivity;
    private Brick brick;
    /**
     * Starts empty, so a rebuild that runs before the suggestions response lists only contacts; it
     * is replaced on success.
     */
    private UserSuggestions<UserSuggestions.TwitterInviteSuggestion> inviteSuggestions = new UserSuggestions<>();
    private List<Contact> contacts;
    private LumiApi api;

    public ShareRecyclerView(Context context) {
        super(context);
        init();
    }

    public ShareRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor. Contacts are read synchronously here, capped at 300, while
     * suggestions arrive later through the two callbacks below.
     */
    private void init() {
        this.api = LumiApplication.getInstance().createApiWithOwner(getContext(), this);

        this.contacts = new ContactManager(getContext()).getTopContacts(300);
        this.api.getContactSuggestions(response -> onSuggestionsLoaded(response), error -> onSuggestionsFailed(error));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels outstanding requests made through this view's API owner, such as the suggestions
        // request started in init.
        this.api.cancelRequests();
    }

    final void onSuggestionsLoaded(UserSuggestionsRequest.Result response) {
        // Narrows the response to Twitter-sourced invite suggestions, capped at 100, then
        // rebuilds. The rebuild still gives a null adapter if setSharePanel has not run yet.
        this.inviteSuggestions = response.inviteSuggestions
                .filterBySourceUpTo(User.Source.SUGGESTION_TWITTER, 100);
        rebuildAdapter();
    }

    final void onSuggestionsFailed(VolleyError error) {
        // A failure only logs; the panel keeps its current suggestions, which are empty at first,
        // so only contacts and apps show.
        Log.w("ShareRecyclerView", "Cannot fetch user invite suggestions.", error);
    }

    public void setSharePanel(Activity activity, Brick brick) {
        this.mActivity = activity;
        this.brick = brick;

        rebuildAdapter();
    }

    private void rebuildAdapter() {
        // Both values are required: the view holders take the activity, and the brick drives both
        // the reaction filter and the share intent. Until both are set, the list is cleared.
        if (brick == null || mActivity == null) {
            setAdapter(null);
            return;
        }

        List<ListItem> items = new ArrayList<>();

        // Handles of Twitter users who already reacted to the brick are left out of the invite
        // suggestions.
        Set<String> twitterReactionUsers = collectTwitterReactionNames(brick.getReactions());
        addInviteItems(items, twitterReactionUsers);
        // Items display in the order they are added, so the invite section always comes before the
        // share apps.
        addShareAppItems(brick, items);

        setAdapter(new SharePanelAdapter(mActivity, items, brick));
    }

    /**
     * Collects twitter user names (handles) from reactions.
     * @param reactions reactions to be analyzed. If empty or null, an empty set is returned.
     * @return a set of handles.
     */
    private Set<String> collectTwitterReactionNames(List<Reaction> reactions) {
        Set<String> twitterReactionUsers;
        // A new HashSet is built only when there are reactions; otherwise the immutable empty set
        // is returned, which callers only query with contains.
        if (reactions != null && !reactions.isEmpty()) {
            twitterReactionUsers = new HashSet<>();
            for (Reaction r : reactions) {
                if (r.user.source == User.Source.REACTION_EXTERNAL_TWITTER) {
                    twitterReactionUsers.add(r.user.twitterScreenName);
                }
            }
        } else {
            twitterReactionUsers = Collections.emptySet();
        }
        return twitterReactionUsers;
    }

    private void addInviteItems(List<ListItem> items, Set<String> twitterReactionUsers) {
        List<UserSuggestions.TwitterInviteSuggestion> shareUserSuggestions = new ArrayList<>();
        for (UserSuggestions.TwitterInviteSuggestion inviteSuggestion : inviteSuggestions) {
            if (!twitterReactionUsers.contains(inviteSuggestion.handle)) {
                shareUserSuggestions.add(inviteSuggestion);
            }
        }

        // At most 100 entries in total: Twitter suggestions take up to max(100 - contacts, 50) of them,
        // contacts fill the rest.
        int suggestionsCount = shareUserSuggestions.size();
        int contactsCount = this.contacts.size();
        // Worked example: with 120 suggestions and 30 contacts, Twitter gets min(120, max(70, 50))
        // = 70 and contacts get min(30, 30) = 30. With 80 contacts, Twitter gets 50 and contacts
        // get min(80, 50) = 50. With only 10 suggestions and 80 contacts, the counts are 10 and
        // 80.
        int twitterShareCount = Math.min(suggestionsCount, Math.max(100 - contactsCount, 50));
        int contactShareCount = Math.min(contactsCount, 100 - twitterShareCount);

        List<UserSuggestions.TwitterInviteSuggestion> twitterShare = new ArrayList<>(twitterShareCount);
        // Takes entries from the front, so the response order of suggestions and the order of
        // getTopContacts decide who is shown.
        for (int i=0; i<twitterShareCount;i++) {
            twitterShare.add(shareUserSuggestions.get(i));
        }

        List<Contact> contactShare = new ArrayList<>(contactShareCount);
        for (int i=0; i<contactShareCount; i++) {
            contactShare.add(contacts.get(i));
        }

        // The header and a single shares row holding both lists are added only when at least one
        // person remains.
        if (!twitterShare.isEmpty() || !contactShare.isEmpty()) {
            items.add(new ListItem(SharePanelAdapter.TYPE_HEADER_COLORED, getContext().getString(R.string.find_friends_header)));
            SharesListViewHolder.Shares shSuggestions = new SharesListViewHolder.Shares(twitterShare, contactShare);
            items.add(new ListItem(SharePanelAdapter.TYPE_SHARES, shSuggestions));
        }
    }

    private void addShareAppItems(Brick brick, List<ListItem> items) {
        PackageManager packageManager = getContext().getPackageManager();

        // Builds the brick's share intent and finds the activities that can handle it.
        final Intent intent = Sharing.buildBrickIntent(getContext(), brick);
        final List<ResolveInfo> exportedActivities = ShareApps.queryExportedActivities(getContext(), intent);

        // Sort by priority of apps
        Collections.sort(exportedActivities, ShareApps.priorityComparator(packageManager));

        // The app section is added only if some activity resolved the intent.
        if (!exportedActivities.isEmpty()) {
            items.add(new ListItem(SharePanelAdapter.TYPE_HEADER, getContext().getString(R.string.share_sheet_title)));
            items.add(new ListItem(SharePanelAdapter.TYPE_APPS, exportedActivities));
        }
    }

    /**
     * The four constants are the view types assigned to items in rebuildAdapter.
     * createRecyclingViewHolder throws for any other type.
     */
    static class SharePanelAdapter extends SimpleRecyclingAdapter {
        private final static int TYPE_HEADER = 0;
        private final static int TYPE_HEADER_COLORED = 1;
        private final static int TYPE_SHARES = 2;
        private final static int TYPE_APPS = 3;

        private final Activity activity;
        private final Brick brick;

        SharePanelAdapter(Activity activity, List<ListItem> items, Brick brick) {
            super(items);
            this.activity = activity;
            this.brick = brick;
        }


        public RecyclingViewHolder createRecyclingViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclingViewHolder vh;

            View v;
            switch (viewType) {
                case TYPE_HEADER:
                    v = HeaderViewHolder.inflate(inflater, parent);
                    vh = new HeaderViewHolder(v, activity);
                    break;
                case TYPE_HEADER_COLORED:
                    // The find-friends header is tinted with the primary color; the plain header
                    // type is used for the share apps.
                    v = HeaderViewHolder.inflateWithColor(inflater, parent, parent.getResources().getColor(R.color.colorPrimary));
                    vh = new HeaderViewHolder(v, activity);
                    break;
                case TYPE_SHARES:
                    v = SharesListViewHolder.inflate(inflater, parent);
                    vh = new SharesListViewHolder(v, activity, brick);
                    break;
                case TYPE_APPS:
                    v = AppsListViewHolder.inflate(inflater, parent);
                    // Taps in the app list are tracked as a Social / ShareInvoked analytics event.
                    vh = new AppsListViewHolder(v, activity, brick, Analytics.Category.Social, Analytics.Action.ShareInvoked);
                    break;
                default: throw new RuntimeException("Invalid view type.");
            }

            return vh;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Routes holder creation through createRecyclingViewHolder.
            return createRecyclingViewHolder(parent, viewType);
        }
    }
}
