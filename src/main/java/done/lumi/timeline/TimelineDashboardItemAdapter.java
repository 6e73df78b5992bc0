/*
 * Supplies a RecyclerView with dashboard rows: publishers and topics the user can follow, plus a
 * header, an add button, a profile shortcut, profile statistics and Twitter and Facebook login
 * rows. createHolder maps each integer view type to one nested holder class and hands it the
 * shared Activity, InterestController and ImageManager. Publisher and topic rows flip a flag on
 * their item and ask the controller to follow or unfollow. The adapter keeps the most recently
 * created login holders so onActivityResult can forward sign-in results to them. Their listeners
 * call back into the adapter, which asks the controller to reload interests after a successful
 * login.
 */
package done.lumi.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.core.TwitterAuthToken;

import done.lumi.BaseFacebookListener;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.ProfileActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Site;
import done.lumi.api.data.Topic;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.BricksRequest;
import done.lumi.facebook.DefaultFacebookListener;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.AsyncRoundedImageView;
import done.lumi.pageaction.SavedSyncDb;
import done.lumi.publisher.SiteHolder;
import done.lumi.topic.TopicHolder;
import done.lumi.twitter.DefaultTwitterLoginListener;
import done.lumi.twitter.TwitterLoginView;
import done.lumi.utils.AsyncImageLoader;
import done.lumi.utils.PackageUtils;
import done.lumi.utils.Resources;
import done.lumi.utils.TypefaceUtils;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.HeaderViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder.ListItem;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;
import done.lumi.volley.SnappingNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class TimelineDashboardItemAdapter extends SimpleRecyclingAdapter {
    /**
     * Last Twitter login holder built by createHolder, kept so onActivityResult can reach it. It
     * stays null until a type 4 row is created and is replaced if another one is created later, so
     * only the newest holder gets results.
     */
    private TimelineDashboardItemAdapter.TwitterLoginViewHolder twitterLoginViewHolder;
    /**
     * Last Facebook login holder built by createHolder (type 5), kept for forwarding activity
     * results under the same rule as the Twitter holder.
     */
    private TimelineDashboardItemAdapter.FacebookLoginViewHolder facebookLoginViewHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    private final Activity mActivity;
    private final InterestController interestController;
    private final ImageManager imageManager;
    /**
     * When true, tapping a publisher or topic row opens its detail screen. When false, tapping the
     * row toggles following, the same as tapping the checkbox.
     */
    private final boolean openOnClick;

    public TimelineDashboardItemAdapter(Activity activity, ImageManager imageManager,
                                        InterestController controller, List<RecyclingViewHolder.ListItem> items, boolean openOnClick) {
        super(items);
        this.mActivity = activity;
        this.interestController = controller;
        this.imageManager = imageManager;
        this.openOnClick = openOnClick;
    }

    /**
     * Must be called from the hosting activity's own onActivityResult. Otherwise neither login
     * holder learns that its sign-in flow finished. A holder that was never created is skipped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (twitterLoginViewHolder != null) {
            twitterLoginViewHolder.onActivityResult(requestCode, resultCode, intent);
        }
        if (facebookLoginViewHolder != null) {
            facebookLoginViewHolder.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Maps a view type to a freshly inflated holder: 0 add button, 1 topic, 2 publisher, 3 header,
     * 4 Twitter login, 5 Facebook login, 6 profile button, 7 profile stats. Any other type returns
     * null, so the item list must report only these values.
     */
    public RecyclingViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 2: {
                // Publisher and topic rows both inflate the shared recommendation-source layout
                // through the base class's inflate.
                View view = TimelineDashboardItemAdapter.PublisherViewHolder.inflate(inflater, parent);
                return new TimelineDashboardItemAdapter.PublisherViewHolder(view, mActivity, interestController, imageManager, openOnClick);
            }
            case 1: {
                View view = TimelineDashboardItemAdapter.TopicViewHolder.inflate(inflater, parent);
                return new TimelineDashboardItemAdapter.TopicViewHolder(view, mActivity, interestController, imageManager, openOnClick);
            }
            case 3: {
                int colorPrimary = mActivity.getResources().getColor(R.color.primary);
                View view = HeaderViewHolder.inflateWithColor(inflater, parent, colorPrimary);
                return new HeaderViewHolder(view, mActivity);
            }
            case 4: {
                View view = TimelineDashboardItemAdapter.TwitterLoginViewHolder.inflate(inflater, parent);
                // The holder is stored in the field before it is returned, so activity results
                // that arrive later reach it.
                twitterLoginViewHolder = new TimelineDashboardItemAdapter.TwitterLoginViewHolder(view, this, mActivity, interestController);
                return twitterLoginViewHolder;
            }
            case 5: {
                View view = TimelineDashboardItemAdapter.FacebookLoginViewHolder.inflate(inflater, parent);
                facebookLoginViewHolder = new TimelineDashboardItemAdapter.FacebookLoginViewHolder(view, this, mActivity, interestController);
                return facebookLoginViewHolder;
            }
            case 0: {
                View view = TimelineDashboardItemAdapter.AddButtonViewHolder.inflate(inflater, parent);
                return new TimelineDashboardItemAdapter.AddButtonViewHolder(view, mActivity, interestController, imageManager);
            }
            case 6: {
                View view = TimelineDashboardItemAdapter.ProfileButtonViewHolder.inflate(inflater, parent);
                return new TimelineDashboardItemAdapter.ProfileButtonViewHolder(view, mActivity, interestController.getApi());
            }
            case 7: {
                View view = TimelineDashboardItemAdapter.ProfileStatsViewHolder.inflate(inflater, parent);
                return new TimelineDashboardItemAdapter.ProfileStatsViewHolder(view, mActivity, interestController);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Called by TwitterLoginListener after a successful connect. It reloads interests through the
     * controller so the list reflects the state after login.
     */
    public void onTwitterLogin() {
        interestController.loadInterests();
    }

    /**
     * Called by FacebookLoginCallback once the token has been sent. It uses the same reload as the
     * Twitter path.
     */
    public void onFacebookLogin() {
        interestController.loadInterests();
    }

    // Formats a duration in milliseconds as hours, minutes and seconds; falls back to emptyString when all are zero.
    static String formatDuration(Context context, int duration, String emptyString) {
        // Hours, minutes and seconds are each derived from the same millisecond count. For
        // example, 3,725,000 ms gives 3,725,000 / 60,000 = 62 whole minutes and 62 / 60 = 1 hour.
        // Minutes are 62 % 60 = 2 and seconds are 3,725 % 60 = 5, so the result is the hours
        // plural, the minutes text and the seconds text, separated by spaces.
        String text = "";
        int hours = duration / (60 * 1000) / 60;
        if (hours > 0) {
            String format = context.getResources().getQuantityString(R.plurals.duration_hours, hours, hours);
            text = text + format + " ";
        }
        int minutes = (duration / (60 * 1000)) % 60;
        if (minutes > 0) {
            String durationMinutes = context.getResources().getString(R.string.duration_minutes, minutes);
            text = text + durationMinutes + " ";
        }
        // Milliseconds below a whole second are dropped by integer division, so 999 ms yields no
        // part at all and the fallback is returned.
        int seconds = (duration / (1000)) % 60;
        if (seconds > 0) {
            String durationSeconds = context.getResources().getString(R.string.duration_seconds, seconds);
            text = text + durationSeconds;
        }
        // trim removes the trailing space left when seconds is zero. A zero or negative duration
        // makes every part non-positive, so nothing is appended and emptyString is returned.
        String time = text.trim();
        if (!time.isEmpty()) {
            return time;
        }
        return emptyString;
    }

    /**
     * Base for publisher and topic rows. It looks up the image, the three text lines, the accent
     * bar and the checkbox once per holder and offers helpers for the accent color and font.
     * Subclasses wire the clicks and fill the views in bind.
     */
    abstract static class RecommendationSourceViewHolder<T> extends RecyclingViewHolder<T> {
        protected final ImageManager imageManager;
        protected final InterestController interestController;
        protected final View rootView;
        protected final AsyncRoundedImageView imageView;
        protected final TextView titleView, subtitleView, detailView;
        protected final View accentView;
        protected final ToggleButton toggle;
        protected final boolean openOnClick;

        /**
         * One filter instance is shared by every holder, and each constructor applies it to its
         * own image view.
         */
        private static final ColorMatrixColorFilter grayscaleFilter;

        // Source images are shown desaturated.
        static {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            grayscaleFilter = new ColorMatrixColorFilter(matrix);
        }

        static View inflate(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.item_recommendation_source, parent, false);
        }

        /**
         * Accent palette shared by all holders. It is built from the first constructing activity's
         * resources, holds 17 colors and is reused afterwards.
         */
        protected static int[] colors = null;

        public RecommendationSourceViewHolder(View view, Activity activity, InterestController interestController,
                                                                           ImageManager imageManager, boolean openOnClick) {
            super(view, activity);

            // Filled only once, so later holders skip the 17 resource lookups.
            if (colors == null) {
                colors = new int[] {
                        Resources.getColor2(activity, R.color.listAccent0),
                        Resources.getColor2(activity, R.color.listAccent1),
                        Resources.getColor2(activity, R.color.listAccent2),
                        Resources.getColor2(activity, R.color.listAccent3),
                        Resources.getColor2(activity, R.color.listAccent4),
                        Resources.getColor2(activity, R.color.listAccent5),
                        Resources.getColor2(activity, R.color.listAccent6),
                        Resources.getColor2(activity, R.color.listAccent7),
                        Resources.getColor2(activity, R.color.listAccent8),
                        Resources.getColor2(activity, R.color.listAccent9),
                        Resources.getColor2(activity, R.color.listAccent10),
                        Resources.getColor2(activity, R.color.listAccent11),
                        Resources.getColor2(activity, R.color.listAccent12),
                        Resources.getColor2(activity, R.color.listAccent13),
                        Resources.getColor2(activity, R.color.listAccent14),
                        Resources.getColor2(activity, R.color.listAccent15),
                        Resources.getColor2(activity, R.color.listAccent16),
                };
            }

            this.imageManager = imageManager;
            this.interestController = interestController;
            this.rootView = view;
            this.imageView = Views.findViewById(view, R.id.image);
            this.titleView = Views.findViewById(view, R.id.title);
            this.subtitleView = Views.findViewById(view, R.id.caption);
            // caption2 carries the duration detail, and caption carries the label shown above it.
            this.detailView = Views.findViewById(view, R.id.caption2);
            this.accentView = Views.findViewById(view, R.id.accent);
            this.toggle = Views.findViewById(view, R.id.checkbox);
            this.openOnClick = openOnClick;

            // The filter is applied once per holder, not on each bind.
            this.imageView.setColorFilter(grayscaleFilter);
        }

        /**
         * Picks a palette entry from a hash, so a given name always gets the same color. The
         * remainder is taken before Math.abs, which keeps the index in 0..16 even for negative
         * hashes, including Integer.MIN_VALUE. For example, a hash of -20 gives -20 % 17 = -3,
         * which becomes index 3.
         */
        protected void applyAccentColor(int hash) {
            accentView.setBackgroundColor(colors[Math.abs(hash % colors.length)]);
        }

        protected void applyTypeface() {
            TypefaceUtils.applyTypeface(titleView, TypefaceUtils.sourceSansRegularFont);
            TypefaceUtils.applyTypeface(subtitleView, TypefaceUtils.sourceSansRegularFont);
            TypefaceUtils.applyTypeface(detailView, TypefaceUtils.sourceSansRegularFont);
        }
    }

    /**
     * Row for a publisher Site. The holder item's selected flag is the follow state that the
     * checkbox shows.
     */
    static class PublisherViewHolder extends TimelineDashboardItemAdapter.RecommendationSourceViewHolder<SiteHolder> {
        public PublisherViewHolder(View view, Activity activity,
                                                                InterestController interestController, ImageManager imageManager, boolean openOnClick) {
            super(view, activity, interestController, imageManager, openOnClick);
            applyTypeface();
        }

        @Override
        public void bind(SiteHolder item) {
            bindSite(item);
        }

        /**
         * Every bind resets the text, checkbox, accent and listeners, because the holder may have
         * shown another site before. The listeners capture this item, so taps act on the row's
         * current site.
         */
        public void bindSite(final SiteHolder item) {
            final Site site = item.site;
            String logoUrl = LumiApi.getSiteLogoUrl(site);
            // When there is no logo URL, no image load is started.
            if (logoUrl != null) {
                AsyncImageLoader.load(imageView, logoUrl, imageManager, android.R.color.transparent);
            }
            titleView.setText(site.getDisplayName());
            toggle.setChecked(item.selected);
            // String.hashCode depends only on the characters, so a site keeps its accent across
            // rebinds and app restarts.
            applyAccentColor(site.getDisplayName().hashCode());
            // openOnClick decides only what a row tap does. The checkbox always toggles following.
            if (openOnClick) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDetailClick(site, view);
                    }
                });
            } else {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCheckClick(item, view);
                    }
                });
            }
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onToggleClick(item, view);
                }
            });
            // The site's order value is formatted as a millisecond duration. An empty fallback
            // lets the check below tell whether there is anything to show.
            final String duration = TimelineDashboardItemAdapter.formatDuration(getActivity(), site.getOrder(), "");
            if (!duration.isEmpty()) {
                this.subtitleView.setText(R.string.listeningSuggestion);
                this.detailView.setText(duration);
            } else {
                // Both lines are cleared so text from a previously bound row does not remain.
                this.subtitleView.setText("");
                this.detailView.setText("");
            }
        }

        private void onDetailClick(Site site, View view) {
            openSite(site);
        }

        /**
         * A row tap (when openOnClick is false) and a checkbox tap both end in toggleSubscription,
         * so the two controls cannot disagree.
         */
        final void onCheckClick(SiteHolder item, View view) {
            toggleSubscription(item);
        }

        private void onToggleClick(SiteHolder item, View view) {
            toggleSubscription(item);
        }

        /**
         * The item's flag is flipped and the checkbox updated before the controller call, so the
         * UI changes at once and a later rebind of this item shows the new state. The flag being
         * set after the flip means follow; otherwise it means unfollow.
         */
        private void toggleSubscription(SiteHolder item) {
            final Site site = item.site;
            item.selected = !item.selected;
            toggle.setChecked(item.selected);
            if (item.selected) {
                interestController.followSite(site);
            } else {
                interestController.unfollowSite(site);
            }
        }

        private void openSite(Site site) {
            SiteActivity.start(getActivity(), site);
        }
    }

    /**
     * Row offering Twitter sign-in. The checkbox mirrors the connection state, and tapping it
     * clicks the TwitterLoginView, so both controls start the same flow.
     */
    static class TwitterLoginViewHolder extends RecyclingViewHolder {
        private final TextView titleView, subtitleView;
        private final TwitterLoginView loginView;
        final ToggleButton toggle;

        @Override
        public void bind(Object item) {
            // Items of this row type carry no data. Void has no instances, so the cast succeeds
            // only for null and any other item throws ClassCastException.
            refresh((Void) item);
        }

        static View inflate(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.item_twitter_login, parent, false);
        }

        public TwitterLoginViewHolder(View view, TimelineDashboardItemAdapter adapter, Activity activity,
                                                                   InterestController interestController) {
            super(view, activity);
            this.titleView = Views.findViewById(view, R.id.title);
            this.subtitleView = Views.findViewById(view, R.id.caption);
            this.loginView = Views.findViewById(view, R.id.icon);
            this.toggle = Views.findViewById(view, R.id.checkbox);
            this.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performIconClick(view);
                }
            });
            // The listener gets the adapter, so a successful connect can reload interests, and
            // this holder, so it can tick the checkbox.
            loginView.setTwitterLoginListener(new TwitterLoginListener(this, activity,
                    interestController.getApi(), loginView, adapter));
        }

        final void performIconClick(View view) {
            // A programmatic click runs whatever click handling TwitterLoginView has set on
            // itself.
            loginView.callOnClick();
        }

        /**
         * The connection state is read from PackageUtils.hasAccessToken on every bind. When
         * connected, the checkbox is checked and both it and the login view are disabled, so
         * sign-in cannot be started again. Otherwise both are enabled and the idle texts are
         * shown.
         */
        public void refresh(Void item) {
            boolean connected = PackageUtils.hasAccessToken(getActivity());
            applyTypeface();
            toggle.setChecked(connected);
            toggle.setEnabled(!connected);
            loginView.setEnabled(!connected);
            if (connected) {
                titleView.setText(R.string.twitterLoginConnectedTitle);
                subtitleView.setText(R.string.twitterLoginConnectedSubtitle);
            } else {
                titleView.setText(R.string.twitterLoginIdleTitle);
                subtitleView.setText(R.string.twitterLoginIdleSubtitle);
            }
        }

        private void applyTypeface() {
            TypefaceUtils.applyTypeface(titleView, TypefaceUtils.sourceSansRegularFont);
            TypefaceUtils.applyTypeface(subtitleView, TypefaceUtils.sourceSansRegularFont);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Reached through the adapter's onActivityResult, this lets the TwitterLoginView
            // finish its sign-in flow.
            loginView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Row showing profile statistics: a month and year, a count and a total duration. Bind does
     * not set these values. They arrive through ProfileStatsListener, which writes to the
     * package-visible date, count and duration views.
     */
    static class ProfileStatsViewHolder extends RecyclingViewHolder
    {
      /**
       * Shared formatter that gives the full month name and four-digit year in the default locale
       * captured when the class loads.
       */
      static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
      private final TextView captionTwoView;
      private final TextView captionView;
      final TextView countView;
      final TextView dateView;
      final TextView durationView;
      private final TextView titleView;

      public static View inflate(LayoutInflater inflater, ViewGroup parent)
      {
        return inflater.inflate(R.layout.item_profile_stats, parent, false);
      }

      public ProfileStatsViewHolder(View view, Activity activity, InterestController controller)
      {
        super(view, activity);
        // The three caption views (dateCaption, countCaption, durationCaption) are only given the
        // font by this class.
        this.titleView = ((TextView)Views.findViewById(view, R.id.dateCaption));
        this.dateView = ((TextView)Views.findViewById(view, R.id.date));
        this.captionView = ((TextView)Views.findViewById(view, R.id.countCaption));
        this.countView = ((TextView)Views.findViewById(view, R.id.count));
        this.captionTwoView = ((TextView)Views.findViewById(view, R.id.durationCaption));
        this.durationView = ((TextView)Views.findViewById(view, R.id.duration));
        applyTypeface();
        // Each construction registers a new listener and starts a load. The results are written
        // into this holder when the controller reports them, or dashes are shown on failure.
        controller.addListener(new ProfileStatsListener(this, activity));
        controller.loadUserInterests();
      }

      private void applyTypeface()
      {
        TypefaceUtils.applyTypeface(this.titleView, TypefaceUtils.sourceSansRegularFont);
        TypefaceUtils.applyTypeface(this.dateView, TypefaceUtils.sourceSansRegularFont);
        TypefaceUtils.applyTypeface(this.captionView, TypefaceUtils.sourceSansRegularFont);
        TypefaceUtils.applyTypeface(this.countView, TypefaceUtils.sourceSansRegularFont);
        TypefaceUtils.applyTypeface(this.captionTwoView, TypefaceUtils.sourceSansRegularFont);
        TypefaceUtils.applyTypeface(this.durationView, TypefaceUtils.sourceSansRegularFont);
      }

      @Override
      public void bind(Object item)
      {
        // Binding only performs the null cast. The stats stay as the listener last wrote them.
        refresh((Void)item);
      }

      public void refresh(Void item)
      {
      }
    }

    /**
     * Row for a Topic that mirrors the publisher row but uses the item's pinned flag as the follow
     * state.
     */
    static class TopicViewHolder extends TimelineDashboardItemAdapter.RecommendationSourceViewHolder<TopicHolder> {
        public TopicViewHolder(View view, Activity activity,
                                                            InterestController interestController, ImageManager imageManager, boolean openOnClick) {
            super(view, activity, interestController, imageManager, openOnClick);
            applyTypeface();
        }

        @Override
        public void bind(TopicHolder item) {
            bindTopic(item);
        }

        /**
         * Uses the same rebinding pattern as bindSite. Every view and listener is reset for this
         * topic, and the topic's order value is formatted as a millisecond duration for the detail
         * line.
         */
        public void bindTopic(final TopicHolder item) {
            final Topic topic = item.topic;
            String logoUrl = LumiApi.getTopicLogoUrl(topic);
            if (logoUrl != null) {
                AsyncImageLoader.load(imageView, logoUrl, imageManager, android.R.color.transparent);
            }
            titleView.setText(topic.getDisplayName());
            toggle.setChecked(item.pinned);
            // The accent comes from the display name's hash, so each topic keeps a fixed color.
            applyAccentColor(topic.getDisplayName().hashCode());
            if (openOnClick) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDetailClick(topic, view);
                    }
                });
            } else {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCheckClick(item, view);
                    }
                });
            }
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onToggleClick(item, view);
                }
            });
            final String duration = TimelineDashboardItemAdapter.formatDuration(getActivity(), topic.getOrder(), "");
            if (!duration.isEmpty()) {
                subtitleView.setText(R.string.listeningSuggestion);
                detailView.setText(duration);
            } else {
                subtitleView.setText("");
                detailView.setText("");
            }
        }

        final void onDetailClick(Topic topic, View view) {
            openTopic(topic);
        }

        private void onToggleClick(TopicHolder item, View view) {
            toggleTopic(item);
        }

        /**
         * Row taps and checkbox taps both route to toggleTopic, keeping the flag and the checkbox
         * in step.
         */
        final void onCheckClick(TopicHolder item, View view) {
            toggleTopic(item);
        }

        /**
         * Flips the flag, shows it, then tells the controller. Pinned after the flip follows the
         * topic; otherwise the topic is unfollowed.
         */
        private void toggleTopic(TopicHolder item) {
            final Topic topic = item.topic;
            item.pinned = !item.pinned;
            toggle.setChecked(item.pinned);
            if (item.pinned) {
                interestController.followTopic(topic);
            } else {
                interestController.unfollowTopic(topic);
            }
        }

        private void openTopic(Topic topic) {
            TopicActivity.start(getActivity(), topic);
        }
    }

    /**
     * Row whose tap asks the controller to reload everything. It has no per-item state, so bind
     * does nothing beyond the null cast.
     */
    static class AddButtonViewHolder extends RecyclingViewHolder {
        private final View rootView;
        private final ImageView icon;

        @Override
        public void bind(Object item) {
            refresh((Void) item);
        }

        static View inflate(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.item_add_button, parent, false);
        }

        public AddButtonViewHolder(View view, Activity activity,
                                                                final InterestController controller, ImageManager imageLoader) {
            super(view, activity);
            this.rootView = view;
            this.icon = Views.findViewById(view, R.id.image);
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddClick(controller, view);
                }
            });
        }

        /**
         * Static because it needs only the controller captured by the constructor's listener.
         */
        private static void onAddClick(InterestController controller, View view) {
            controller.reloadAll();
        }

        public void refresh(Void item) {
        }
    }

    /**
     * Profile shortcut row. It shows how many entries the saved database holds and the image of
     * the first brick returned for the user's likes, and it opens the profile screen on tap.
     */
    static class ProfileButtonViewHolder extends RecyclingViewHolder
    {
      /**
       * First brick from the last likes response, used to skip reloading the avatar when the same
       * brick comes back.
       */
      private Brick brick;
      private SnappingNetworkImageView avatarView;
      private Activity mActivity;
      private LumiApi api;
      private TextView countView;
      private View rootView;

      static View inflate(LayoutInflater inflater, ViewGroup parent)
      {
        return inflater.inflate(R.layout.item_profile_button, parent, false);
      }

      public ProfileButtonViewHolder(View view, Activity activity, LumiApi api)
      {
        super(view, activity);
        this.mActivity = activity;
        this.api = api;
        this.rootView = view;
        this.avatarView = ((SnappingNetworkImageView)Views.findViewById(view, R.id.image));
        this.countView = ((TextView)Views.findViewById(view, R.id.title));
      }

      @Override
      public void bind(Object item)
      {
        refresh((Void)item);
      }

      /**
       * Each bind reads the entry count, resets the click listener and issues a new likes request
       * for the current user, so the row refreshes whenever it is bound.
       */
      public void refresh(Void item)
      {
        int i = 0;
        SavedSyncDb db = LikeSkip.getDb();
        // With no database, the count shown is 0.
        if (db != null)
          i = (int)db.getEntryCount();
        this.countView.setText(this.mActivity.getResources().getQuantityString(R.plurals.items, i, i));
        this.rootView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            onButtonClick(view);
          }
        });
        // Success goes to onBricksLoaded. Failure is only logged, leaving the previous avatar and
        // count in place.
        this.api.getLikedBricks(this.mActivity, UserRef.ME, null, new Response.Listener<BricksRequest.BricksResult>()
        {
          @Override
          public void onResponse(BricksRequest.BricksResult result)
          {
            onBricksLoaded(result);
          }
        }, new Response.ErrorListener()
        {
          @Override
          public void onErrorResponse(VolleyError error)
          {
            logLikesError(error);
          }
        });
      }

      final void onButtonClick(View view)
      {
        // Opens the profile screen from the activity stored at construction.
        ProfileActivity.start(this.mActivity);
      }

      /**
       * Only the first brick matters, and an empty array changes nothing. A new first brick (not
       * equal to the cached one) loads its image into the avatar if it has one and is cached
       * either way, so a later identical response skips the load.
       */
      final void onBricksLoaded(BricksRequest.BricksResult result)
      {
        Brick[] bricks = result.getBricks();
        if (bricks.length > 0)
        {
          Brick firstBrick = bricks[0];
          if ((this.brick == null) || (!this.brick.equals(firstBrick)))
          {
            if (firstBrick.hasImage())
              LumiApplication.getInstance().getImageManager().loadImage(firstBrick.getImageUrl(), this.avatarView, 1.0F);
            this.brick = firstBrick;
          }
        }
      }

      static void logLikesError(VolleyError error)
      {
        // Logged under a fixed tag with the Volley error attached; the row shows no message to the
        // user.
        Log.e("TimelineDIAdapter", "Cannot fetch likes timeline.", error);
      }
    }

    /**
     * Row offering Facebook sign-in through the SDK's LoginManager. Each holder creates its own
     * CallbackManager and registers a FacebookLoginCallback with it. Login results reach that
     * callback only when the adapter forwards onActivityResult to this holder.
     */
    static class FacebookLoginViewHolder extends RecyclingViewHolder {
        private final TextView titleView, subtitleView;
        final ImageView loginIcon;
        final ToggleButton toggle;
        private final CallbackManager callbackManager;

        @Override
        public void bind(Object item) {
            refresh((Void) item);
        }

        static View inflate(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.item_facebook_login, parent, false);
        }

        public FacebookLoginViewHolder(View view, TimelineDashboardItemAdapter adapter, final Activity activity,
                                                                    InterestController controller) {
            super(view, activity);
            this.titleView = Views.findViewById(view, R.id.title);
            this.subtitleView = Views.findViewById(view, R.id.caption);
            this.loginIcon = Views.findViewById(view, R.id.icon);
            this.toggle = Views.findViewById(view, R.id.checkbox);
            this.callbackManager = CallbackManager.Factory.create();
            final LoginManager manager = LoginManager.getInstance();
            manager.registerCallback(callbackManager, new FacebookLoginCallback(this, activity, controller.getApi(), adapter));
            // The checkbox delegates to the icon, so tapping either one starts the same login.
            this.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performIconClick(view);
                }
            });
            this.loginIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLoginClick(manager, activity, view);
                }
            });
        }

        final void performIconClick(View view) {
            loginIcon.callOnClick();
        }

        /**
         * Starts login asking for the read permissions listed in BaseFacebookListener.PERMISSIONS.
         * The outcome arrives later through the registered callback.
         */
        static void onLoginClick(LoginManager manager, Activity activity, View view) {
            manager.logInWithReadPermissions(activity, Arrays.asList(BaseFacebookListener.PERMISSIONS));
        }

        /**
         * The connection state is read from PackageUtils.hasRefreshToken. As in the Twitter row, a
         * connected state checks and disables both controls and shows the connected texts.
         */
        public void refresh(Void item) {
            boolean connected = PackageUtils.hasRefreshToken(getActivity());
            applyTypeface();
            toggle.setChecked(connected);
            toggle.setEnabled(!connected);
            loginIcon.setEnabled(!connected);
            if (connected) {
                titleView.setText(R.string.facebookLoginConnectedTitle);
                subtitleView.setText(R.string.facebookLoginConnectedSubtitle);
            } else {
                titleView.setText(R.string.facebookLoginIdleTitle);
                subtitleView.setText(R.string.facebookLoginIdleSubtitle);
            }
        }

        private void applyTypeface() {
            TypefaceUtils.applyTypeface(titleView, TypefaceUtils.sourceSansRegularFont);
            TypefaceUtils.applyTypeface(subtitleView, TypefaceUtils.sourceSansRegularFont);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Hands the result to this holder's CallbackManager, which dispatches it to the
            // registered FacebookLoginCallback.
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Receives profile results from the controller and writes them into one
     * ProfileStatsViewHolder's views, using the activity for resources.
     */
    static class ProfileStatsListener extends InterestController.Listener {
        final TimelineDashboardItemAdapter.ProfileStatsViewHolder holder;

        final Activity activity;

        ProfileStatsListener(TimelineDashboardItemAdapter.ProfileStatsViewHolder holder, Activity activity) {
            this.holder = holder;

            this.activity = activity;
        }

        @Override
        public void onProfileLoaded(Date since, int count, int duration) {
            // The date shows only the month and year, and the count uses a plural resource. A zero
            // or negative duration falls back to the seconds string formatted with 0, so that
            // field is never blank.
            this.holder.dateView.setText(TimelineDashboardItemAdapter.ProfileStatsViewHolder.monthFormat.format(since));
            this.holder.countView.setText(this.activity.getResources().getQuantityString(R.plurals.timeline_dashboard_stats_count, count, count));
            this.holder.durationView.setText(TimelineDashboardItemAdapter.formatDuration(this.activity, duration, this.activity.getString(R.string.duration_seconds, 0)));
        }

        @Override
        public void onUserLoadFailed(VolleyError error) {
            // On failure, a short toast is shown and all three values are replaced with em dashes,
            // so no stale or blank figures remain.
            Toast.makeText(this.activity, R.string.errorLoadFailed, Toast.LENGTH_SHORT).show();
            this.holder.dateView.setText(R.string.emDash);
            this.holder.countView.setText(R.string.emDash);
            this.holder.durationView.setText(R.string.emDash);
        }
    }

    /**
     * Twitter sign-in listener tied to one login row and to the adapter.
     */
    static class TwitterLoginListener extends DefaultTwitterLoginListener {
        final TimelineDashboardItemAdapter.TwitterLoginViewHolder holder;

        final TimelineDashboardItemAdapter adapter;

        TwitterLoginListener(TimelineDashboardItemAdapter.TwitterLoginViewHolder holder, Context context, LumiApi api, TwitterLoginView loginView, TimelineDashboardItemAdapter adapter) {
            super(context, api, loginView);

            this.holder = holder;
            this.adapter = adapter;
        }

        @Override
        protected void onConnected(TwitterAuthToken token, boolean new_user) {
            // The base handling runs first, then the adapter reloads interests and the checkbox is
            // ticked. Disabling the controls is left to the holder's next refresh.
            super.onConnected(token, new_user);
            this.adapter.onTwitterLogin();
            this.holder.toggle.setChecked(true);
        }
    }

    /**
     * Facebook callback that ties login outcomes back to the row. Success disables the controls
     * and reloads interests, while an error resets them so the user can try again.
     */
    static class FacebookLoginCallback extends DefaultFacebookListener {
        final TimelineDashboardItemAdapter.FacebookLoginViewHolder holder;

        final TimelineDashboardItemAdapter adapter;

        FacebookLoginCallback(TimelineDashboardItemAdapter.FacebookLoginViewHolder holder, Context context, LumiApi api, TimelineDashboardItemAdapter adapter) {
            super(context, api);

            this.holder = holder;
            this.adapter = adapter;
        }

        @Override
        public Analytics.Category getAnalyticsCategory() {
            // Supplies the Timeline analytics category to the base listener.
            return Analytics.Category.Timeline;
        }

        @Override
        public void onError(FacebookException exception) {
            // Unchecking the box and re-enabling the icon lets the user retry after a failed
            // login.
            super.onError(exception);
            this.holder.toggle.setChecked(false);
            this.holder.loginIcon.setEnabled(true);
        }

        @Override
        public void onTokenSent(Boolean result) {
            // After the base class has handled the sent token, the row is shown as connected and
            // locked, and interests are reloaded through the adapter.
            super.onTokenSent(result);
            this.holder.toggle.setChecked(true);
            this.holder.toggle.setEnabled(false);
            this.holder.loginIcon.setEnabled(false);
            this.adapter.onFacebookLogin();
        }

        @Override
        public void onConnectError(VolleyError error) {
            // A Volley error while connecting is handled like an SDK error: the box is unchecked
            // and the icon can be tapped again.
            super.onConnectError(error);
            this.holder.toggle.setChecked(false);
            this.holder.loginIcon.setEnabled(true);
        }
    }
}
