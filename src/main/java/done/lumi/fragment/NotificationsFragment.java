/*
 * Shows the user's notifications in a recycler list, with an empty-state view whose button opens
 * friend search. Each resume calls refresh, which asks the inner adapter to fetch notifications
 * through an API object created in onViewCreated. Fetched results replace the list only when they
 * differ, and the newest item's date goes to preferences to decide whether the host activity is
 * told about a recent notification. The host activity must implement the nested callback
 * interface, which also receives the list's scroll state changes, and pending API requests are
 * cancelled in onDestroy.
 */
package done.lumi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.FindFriendsActivity;
import done.lumi.api.LumiApi;
import done.lumi.api.data.LumiNotification;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.fragment.bricklist.RecyclingListFragment;
import done.lumi.preferences.LumiPreferences;
import done.lumi.view.viewholder.NotificationCommentViewHolder;
import done.lumi.view.viewholder.NotificationViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationsFragment extends RecyclingListFragment {
    NotificationsFragmentActivityAdapter listener;
    private NotificationsListRecyclerAdapter adapter;
    private LumiApi api;

    /**
     * Click handler for the empty-state action button; it opens friend search from the host
     * activity.
     */
    final void openFindFriends(View v) {
        FindFriendsActivity.start(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View emptyView = inflateEmptyView(R.layout.partial_empty_list);
        TextView title = (TextView) emptyView.findViewById(R.id.title);
        TextView msg = (TextView) emptyView.findViewById(R.id.emptyMessage);
        Button action = (Button) emptyView.findViewById(R.id.secondaryActionButton);

        action.setOnClickListener(this::openFindFriends);

        title.setText(R.string.empty_notifications_title);
        msg.setText(R.string.empty_notifications_message);
        action.setText(R.string.friends_find_friends_title);

        // The API is kept in a field because onDestroy cancels its requests. Refresh needs the
        // adapter, which is only built here, so it relies on onViewCreated having run before
        // onResume.
        api = LumiApplication.getInstance().createApiWithOwner(getActivity(), this);
        adapter = new NotificationsListRecyclerAdapter(getActivity(), api);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View mLayout = inflater.inflate(R.layout.fragment_notifications, container, false);
        RecyclerView recyclerView = (RecyclerView) mLayout.findViewById(R.id.recycler_view);
        // Scroll state changes go to the host activity; while the fragment is detached the
        // listener is null and the change is only logged.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(listener != null) {
                    listener.onScrollStateChange(newState);
                } else {
                    Log.w("NotificationsFragment", "Scroll state changed while fragment not attached.");
                }
            }
        });
        return mLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to a host that does not implement the callback interface fails at once with a
        // RuntimeException.
        if(activity instanceof NotificationsFragmentActivityAdapter) {
            listener = (NotificationsFragmentActivityAdapter) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement NotificationsFragmentActivityAdapter");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.api.cancelRequests();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops scroll and recent-notification callbacks from reaching an
        // activity the fragment has left.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to the screen brings the list up to date.
        refresh();
    }

    @Override
    public void refresh() {
        this.adapter.fetchNotifications();
    }

    /**
     * Callbacks the host activity provides: one when preferences report a newer notification than
     * the stored one, one for each scroll state change of the list.
     */
    public interface NotificationsFragmentActivityAdapter {
        void onRecentNotification();
        void onScrollStateChange(int scrollState);
    }

    /**
     * Holds the current notifications, fetches them through the API and picks a layout for each
     * one from its action.
     */
    class NotificationsListRecyclerAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
        private final Activity mActivity;
        private final ImageManager imageManager;
        private final LumiApi api;
        private final LumiPreferences preferences;
        private List<LumiNotification> notifications = new ArrayList<>();
        /**
         * Guards against overlapping fetches; it is set in fetchNotifications and cleared on both
         * success and error.
         */
        private boolean loading = false;

        public NotificationsListRecyclerAdapter(Activity activity, LumiApi api) {
            super();
            this.mActivity = activity;
            this.imageManager = LumiApplication.from(activity).getImageManager();
            this.api = api;
            this.preferences = LumiPreferences.forContext(NotificationsFragment.this.getContext());
        }

        // Skips and likes share one layout, comments use their own
        @Override
        public int getItemViewType(int position) {
            // For example, a LIKE maps to 0 and a SKIP to 1. Both build the same holder class, but
            // distinct types keep their recycled views in separate pools. Any other action throws.
            int viewType;
            switch (notifications.get(position).action) {
                case SKIP:
                    viewType = 1;
                    break;
                case LIKE:
                    viewType = 0;
                    break;
                case COMMENT:
                    viewType = 2;
                    break;
                default:
                    throw new RuntimeException("Unknown view type. ");
            }
            return viewType;
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            NotificationViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Types 0 and 1 get a plain NotificationViewHolder, type 2 gets a comment holder, and
            // any other value throws.
            switch (viewType) {
                case 0:
                case 1:
                    View itemView = NotificationViewHolder.inflateItemView(inflater, parent);
                    holder = new NotificationViewHolder(itemView, api, mActivity, imageManager);
                    break;
                case 2:
                    View itemView2 = NotificationCommentViewHolder.inflateItemView(inflater, parent);
                    holder = new NotificationCommentViewHolder(itemView2, api, mActivity, imageManager);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid view type");
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(final NotificationViewHolder holder, int position) {
            holder.bind(this.notifications.get(position));
        }

        @Override
        public int getItemCount() {
            return this.notifications.size();
        }

        final void fetchNotifications() {
            // A call made while a fetch is in flight is ignored, so repeated resumes never start
            // parallel requests.
            if(!this.loading) {
                this.loading = true;
                NotificationsFragment.this.onLoadStart();
                // The success result is cast to a list of notifications, and errors are routed to
                // onFetchError.
                this.api.getNotifications(
                        o -> onNotificationsLoaded((List<LumiNotification>) o),
                        e -> onFetchError(e)
                );
            }
        }

        final void onNotificationsLoaded(List<LumiNotification> notifications) {
            // Comparing with the current list skips a full redraw when nothing changed; the new
            // list reference replaces the old one.
            if(!notifications.equals(this.notifications)) {
                this.notifications = notifications;
                this.notifyDataSetChanged();
            }
            loading = false;
            NotificationsFragment.this.setLoading(false);

            // Only the first item's date is checked, treating it as the newest. When preferences
            // report it as new, the host activity is told.
            if(!this.notifications.isEmpty()) {
                Date notificationDate = this.notifications.get(0).date;
                boolean isNewNotification = preferences.updateLatestNotificationDate(notificationDate);
                if(isNewNotification) {
                    NotificationsFragment.this.onRecentNotification();
                }
            }
        }

        /**
         * Clearing loading lets the next refresh retry, and the error is then passed to the base
         * list fragment.
         */
        final void onFetchError(VolleyError e) {
            Log.e("NotificationsFragment", "LumiNotification fetch error.", e);
            loading = false;
            NotificationsFragment.this.onError(e);
        }
    }


    /**
     * Forwards only while attached; otherwise the notice is dropped.
     */
    final void onRecentNotification() {
        if(listener != null) {
            listener.onRecentNotification();
        }
    }
}
