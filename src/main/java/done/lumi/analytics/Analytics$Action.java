package done.lumi.analytics;

/**
 * Event actions; the label string, not the constant name, is what gets reported, so renaming a
 * constant leaves reports unchanged while editing a label splits the data.
 */
public enum Analytics$Action {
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

    /**
     * Social, sharing, invite and suggestion events, all reported through the same action field.
     */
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

    /**
     * Connectivity state changes.
     */
    Online("online"),
    Offline("offline"),
    Disconnected("disconnected"),

    /**
     * Lifecycle events at app start and after an upgrade.
     */
    Boot("boot"),
    Upgrade("upgrade"),

    Follow("follow"),
    Unfollow("unfollow"),

    AddTopic("add topic"),
    RemoveTopic("remove topic"),
    AddSite("add site"),
    RemoveSite("remove site"),

    /**
     * The constant name and its label use different wording; the label "swiping tutorial
     * displayed" is what appears in reports.
     */
    SwipeableTutorialDisplayed("swiping tutorial displayed"),

    TwitterAppAvailable("twitter app available"),
    TwitterAppNotAvailable("twitter app not available"),
    FacebookAppAvailable("facebook app available"),
    FacebookAppNotAvailable("facebook app not available"),
    /**
     * This label is upper-case, unlike the rest, and reports keep that casing.
     */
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

    /**
     * Push and local notification events; several labels do not start with the word
     * "notification", so filtering reports by prefix misses them.
     */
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
    /**
     * The label reads "allow contact upload no", so it sorts next to AllowContactUpload in
     * reports.
     */
    DontAllowContactUpload("allow contact upload no"),

    /**
     * Sent by AnalyticsErrorLogger for every unsuppressed network error.
     */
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
     * Package-private, so only this package reads the reported string.
     */
    final String label;

    Analytics$Action(String label) {
        this.label = label;
    }
}
