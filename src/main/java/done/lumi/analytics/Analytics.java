/*
 * Builds Google Analytics hits through static factories and wraps each prepared builder in a
 * holder whose send() dispatches it; the factories only build and log, so nothing reaches a
 * tracker until send() is called. Every event overload funnels into the five-argument variant,
 * with single trackers wrapped in a one-element array. That variant fills category and action from
 * the enums' stored strings. Screen-view factories either take a screen name or derive one from an
 * activity's class. The name is applied to the tracker at send time rather than stored in the
 * builder.
 */
package done.lumi.analytics;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class Analytics {
    /**
     * The private constructor keeps this a static-only holder of factories and enums; it is never
     * instantiated.
     */
    private Analytics() {}

    /**
     * Passes null label and value, so the hit carries neither field.
     */
    public static Analytics.EventTrackerHolder eventTracker(Tracker tracker, Analytics.Category category, Analytics.Action action) {
        return eventTracker(new Tracker[] { tracker }, category, action, null, null);
    }

    /**
     * Each tracker in the array receives the same event when send() runs.
     */
    public static Analytics.EventTrackerHolder eventTracker(Tracker[] trackers, Analytics.Category category, Analytics.Action action) {
        return eventTracker(trackers, category, action, null, null);
    }

    /**
     * Sets only the label; the value stays unset.
     */
    public static Analytics.EventTrackerHolder eventTracker(Tracker tracker, Analytics.Category category, Analytics.Action action, String label) {
        return eventTracker(new Tracker[] { tracker }, category, action, label, null);
    }

    /**
     * Value is a boxed Long so that null means "no value", which is distinct from an explicit 0.
     */
    public static Analytics.EventTrackerHolder eventTracker(Tracker tracker, Analytics.Category category, Analytics.Action action, String label, Long value) {
        return eventTracker(new Tracker[] { tracker }, category, action, label, value);
    }

    /**
     * Category and action are dereferenced directly and must be non-null. Label and value are
     * optional and skipped when null, so the hit omits them instead of carrying empty fields.
     */
    public static Analytics.EventTrackerHolder eventTracker(Tracker[] trackers, Analytics.Category category, Analytics.Action action, String label, Long value) {
        HitBuilders.EventBuilder tracker = new HitBuilders.EventBuilder();
        tracker.setCategory(category.category);
        tracker.setAction(action.label);
        if (label != null)
            tracker.setLabel(label);
        if (value != null)
            tracker.setValue(value);

        // Missing label or value is formatted as the text "null" in this debug line; the hit
        // itself is unaffected.
        Log.d("Analytics", String.format("Building GA event %s/%s label=%s value=%s", category.category, action.label, label, value));
        // The trackers array is stored as the same reference, so changing its elements before
        // send() changes who receives the hit.
        return new Analytics.EventTrackerHolder(trackers, tracker);
    }

    /**
     * The screen name comes from the activity's runtime class via screenNameOf.
     */
    public static Analytics.ScreenTrackerHolder screenTracker(Tracker tracker, Activity activity) {
        return screenTracker(tracker, screenNameOf(activity));
    }

    /**
     * The screen-view builder starts empty; the screen name travels separately in the holder and
     * is put on the tracker in send().
     */
    public static Analytics.ScreenTrackerHolder screenTracker(Tracker tracker, String screenName) {
        HitBuilders.ScreenViewBuilder screenView = new HitBuilders.ScreenViewBuilder();
        Log.d("Analytics", String.format("Building GA screenview for %s", screenName));
        return new Analytics.ScreenTrackerHolder(tracker, screenName, screenView);
    }

    /**
     * Strips wrapper and type suffixes from the simple class name in a fixed order. "_Proxy" goes
     * first so that an "Activity" suffix underneath it is exposed: "SettingsActivity_Proxy"
     * becomes "SettingsActivity" and then "Settings". "Fragment" is checked after "Activity", so
     * "ProfileFragmentActivity" becomes "ProfileFragment" and then "Profile".
     */
    private static String screenNameOf(Object object) {
        String name = object.getClass().getSimpleName();

        // remove "_Proxy" suffix
        if (name.endsWith("_Proxy"))
            name = name.substring(0, name.length() - "_Proxy".length());

        // remove "Activity" suffix
        if (name.endsWith("Activity"))
            name = name.substring(0, name.length() - "Activity".length());

        // remove "Fragment" when it occurs at the end of the string
        if (name.endsWith("Fragment"))
            name = name.substring(0, name.length() - "Fragment".length());

        // remove "Fragment" in the middle of the string
        int indexOfFragment = name.indexOf("Fragment");
        // Only the first remaining "Fragment" is cut out, because indexOf finds a single match:
        // "AFragmentBFragmentC" becomes "ABFragmentC".
        if (indexOfFragment >= 0)
            name = name.substring(0, indexOfFragment) + name.substring(indexOfFragment + "Fragment".length(), name.length());

        return name;
    }

    /**
     * Pairs the target trackers with one shared event builder. This lets callers adjust the value
     * after the factory call and then send.
     */
    public static class EventTrackerHolder {
        private final Tracker[] trackers;
        private final HitBuilders.EventBuilder tracker;

        EventTrackerHolder(Tracker[] trackers, HitBuilders.EventBuilder tracker) {
            this.trackers = trackers;
            this.tracker = tracker;
        }

        /**
         * Overrides any value passed to the factory and returns the holder for chaining before
         * send().
         */
        public EventTrackerHolder setValue(long value) {
            tracker.setValue(value);
            return this;
        }

        /**
         * Can be called more than once, and each call sends the event again; an empty trackers
         * array sends nothing.
         */
        public void send() {
            for (Tracker t: trackers) {
                // build() is invoked inside the loop, once per tracker, from the same builder
                // state.
                t.send(tracker.build());
            }
        }
    }

    /**
     * Names split-test experiments by a readable label.
     */
    public enum Experiment {
        ImproveRecsPopupWithPublishers("improve recs popup with publishers");

        /**
         * Public, unlike the label fields of Action and Category, which are package-private.
         */
        public final String label;

        Experiment(String label) {
            this.label = label;
        }
    }

    /**
     * Only the label string reaches analytics as the event action. Renaming a constant leaves
     * reported data unchanged, while editing a label changes what is recorded.
     */
    public enum Action {
        LaunchSurvey("launch survey"),
        ShowSurvey("show survey"),
        PullToRefresh("pull to refresh"),
        ShowError("show error"),
        ShowNotification("show notification"),
        OpenNotification("open notification"),
        OpenOneOffNotification("open one-off notification"),
        ReadCard("read card"),
        BackToList("back to list"),
        RemoveCard("remove card"),
        Like("like"),
        Unlike("unlike"),
        Skip("skip"),
        Unskip("unskip"),
        Undo("undo"),
        Swipe("swipe"),
        NewStoriesFetched("new stories fetched"),
        FetchOldStories("fetch old stories"),
        LoadStory("load story"),
        LoadFromUrl("load from url"),
        ShareButtonClicked("share button clicked"),
        LikesCountButtonClicked("likes count button clicked"),
        CommentButtonClicked("comment button clicked"),

        CommentPosted("comment posted"),
        CommentDeleted("comment deleted"),
        ShareInvoked("share invoked"),
        ShareInvokedBottom("share invoked bottom"),
        ShareProfileInvoked("share profile invoked"),
        ShareAtInvoked("share at invoked"),
        ShareAtSent("share at sent"),
        TweetReplyInvoked("tweet reply invoked"),
        TweetReplySent("tweet reply sent"),
        EmptyTimeline("empty timeline"),
        ViewOriginal("view original"),
        ReactionsDrawerOpen("reactions drawer open"),
        ReactionsDrawerOpenExtra("reactions drawer open extra"),
        InvitePeople("invite people"),
        InviteIndividual("invite individual contact"),
        InviteAllButtonClicked("invite all button"),
        InviteAllNo("invite all no"),
        InviteAll("invite all"),
        InviteAllReachedServer("invite all successfully sent to server"),
        InviteAllError("invite all error"),
        DisplayedChatHeads("displayed chat heads"),
        InvitePersonal("invite personal"),
        TotalContactsAvailable("total contacts available"),
        DisplayedInviteSuggestions("displayed invite suggestions"),
        DisplayedFollowSuggestions("displayed follow suggestions"),
        AutoUserProfileUpdate("auto user profile update"),

        Online("online"),
        Offline("offline"),
        Disconnected("disconnected"),

        Boot("boot"),
        Upgrade("upgrade"),

        Follow("follow"),
        Unfollow("unfollow"),

        AddTopic("add topic"),
        RemoveTopic("remove topic"),
        AddSite("add site"),
        RemoveSite("remove site"),

        SwipeableTutorialDisplayed("swiping tutorial displayed"),

        TwitterAppAvailable("twitter app available"),
        TwitterAppNotAvailable("twitter app not available"),
        FacebookAppAvailable("facebook app available"),
        FacebookAppNotAvailable("facebook app not available"),
        RabProgress("RAB progress"),

        TwitterLoginSuccess("twitter login success"),
        TwitterLoginFailure("twitter login failure"),
        FacebookLoginSuccess("facebook login success"),
        FacebookLoginCancel("facebook login cancel"),
        FacebookLoginError("facebook login error"),

        MyProfile("my profile"),
        OtherProfile("other profile"),
        ProfileEmailAlreadyExist("email address already exist"),
        ProfileChangeAvatar("change avatar"),
        ProfileSaved("profile saved"),
        PlayVideo("play video"),

        NotificationBlocked("notification blocked"),
        NotificationGcmMessageReceived("gcm message received"),
        NotificationValidGcmMessageReceived("valid gcm message received"),
        NotificationGcmMessageHandled("gcm message handled"),
        NotificationMessagesDeleted("gcm messages deleted"),
        NotificationFailedToGetUserId("failed to get user id"),
        NotificationCommentDisplayed("comment notification displayed"),
        NotificationCommentReceived("comment notification received"),
        NotificationCommentOpened("comment notification opened"),
        NotificationOneOffStoryDisplayed("one off story displayed"),

        NotificationBestStoryNoAccount("no account for best story notification"),
        NotificationBestStoryConnected("best story notification network connected"),
        NotificationBestStoryDisplayed("displayed best story notification"),
        NotificationBestStoryRescheduled("rescheduled best story notification"),
        NotificationBestStoryDisabled("disabled best story notification"),
        NotificationBestStoryResult("best story notification result"),

        NotificationJoinDisplayed("displayed join notification"),
        NotificationFollowDisplayed("displayed follow notification"),
        NotificationFollowOpen("open profile from follow notification"),
        NotificationJoinOpen("open profile from join notification"),
        NotificationFollowOpenAndFollow("follow profile from follow notification"),

        NotificationDigest("digest notification displayed"),
        NotificationDigestSnooze("digest notification snoozed"),
        NotificationDigestOpened("digest opened"),
        ShowUrlShareFailedNotification("show url share failed notification"),

        ShareUrl("share url"),

        AppOpinionPositive("app opinion positive"),
        AppOpinionNegative("app opinion negative"),
        AppOpinionCancel("app opinion cancel"),

        FeedbackDialogPositive("feedback dialog positive"),
        FeedbackDialogCancel("feedback dialog cancel"),
        RateUsDialogPositive("rate us positive"),
        RateUsDialogCancel("rate us cancel"),

        Install("install"),

        FindFriends("find friends"),
        FollowSuggestionsSkip("follow suggestions skip"),
        AllowContactUpload("allow contact upload"),
        DontAllowContactUpload("allow contact upload no"),

        ApiError("api error"),

        PinSubmitted("pin submitted"),
        PinInvalid("pin invalid"),
        PinSuccess("pin success"),

        ConnectFbOrTwNotNow("connect fb/tw not now"),

        ConnectFacebookTwitterPopup("connect facebook or twitter popup"),
        CongratulationsPopup("congratulations popup"),
        ShareProfilePopup("share profile popup"),
        ShareAppPopup("share app popup"),
        ShareAppPopupShareClicked("share app popup share clicked"),
        ImproveMore("improve more"),
        FollowFriendsPopup("follow friends popup"),
        FollowFriendsPopupButtonClicked("follow friends popup button clicked"),
        FollowFriendsPopupButtonNotNow("follow friends popup not now"),
        InviteFriendsPopup("invite friends popup"),
        InviteFriendsPopupButtonClicked("invite friends popup button clicked"),
        InviteFriendsPopupButtonNotNow("invite friends popup not now"),

        TwitterExpiredPopupShown("twitter auth expired popup shown"),
        TwitterExpiredPopupNeverAgain("twitter auth expired popup dismissed forever"),
        TwitterExpiredPopupLater("twitter auth expired popup ignored for later"),
        TwitterExpiredPopupConnect("twitter auth expired popup connect"),

        OnboardingRecoveryNotificationShown("onboarding recovery notification shown"),
        OnboardingRecoveryNotificationClicked("onboarding recovery notification clicked"),
        AvailableTopics("available topics"),
        ExpandedWebView("expanded web view"),
        ClosedWebView("closed web view"),
        WebViewError("web view error"),
        RegisterAndBootstrapError("register and bootstrap error"),

        BurgerIconClicked("burger icon clicked"),
        NotificationIconClicked("notification icon clicked"),
        BurgerPanelOpened("burger panel opened"),
        NotificationPanelOpened("notification panel opened"),

        ForcedProfileUpdateSuccess("forced profile update success"),
        ForcedProfileUpdateFailed("forced profile update failed");

        /**
         * Package-private, so only code in this package, such as the event factory, reads it.
         */
        final String label;

        Action(String label) {
            this.label = label;
        }
    }

    /**
     * Holds a tracker, the screen name and a prepared screen-view builder until send().
     */
    public static class ScreenTrackerHolder {
        private final Tracker tracker;
        private final String screenName;
        private final HitBuilders.ScreenViewBuilder screenView;

        ScreenTrackerHolder(Tracker tracker, String screenName, HitBuilders.ScreenViewBuilder screenView) {
            this.tracker = tracker;
            this.screenName = screenName;
            this.screenView = screenView;
        }

        public void send() {
            // The name is set on the tracker object itself, so with the Analytics library it
            // remains set for later hits sent through that tracker until it is replaced.
            tracker.setScreenName(screenName);
            tracker.send(screenView.build());
        }
    }

    /**
     * Each constant's string is what is sent as the event category.
     */
    public enum Category {
        Timeline("timeline"),
        Card("card"),
        Reader("reader"),
        List("list"),
        Profile("profile"),
        Social("social"),
        WebView("webview"),
        Dialog("dialog"),

        Topic("topic"),
        Site("site"),
        AddTopics("add topics"),

        Virality("virality"),
        ViralityPotential("virality potential"),
        ViralityConversions("virality conversions"),
        ViralityClickDialog("virality click dialog"),
        ViralityClickIntentMeasurable("virality click intent measurable"),

        Notifications("notifications"),
        Onboarding("onboarding"),
        Settings("settings"),
        Errors("errors"),
        Sharing("sharing"),
        SplitTest("split test"),
        Drawer("drawer");

        /**
         * Read by the event factory when filling in the category.
         */
        final String category;

        Category(String category) {
            this.category = category;
        }
    }
}
