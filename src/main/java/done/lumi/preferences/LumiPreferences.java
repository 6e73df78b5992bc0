/*
 * Holds the main app settings in the unsuffixed default file: launch counters, like and skip
 * tallies, onboarding and interstitial state, notification settings and social auth tokens. Each
 * value uses either a global key or an account-scoped key from getAccountKey. Scoped setters log
 * and return when there is no account, while scoped getters pass the possibly-null key straight to
 * the read with a default. Several reads combine values, such as a global flag with an account
 * flag, or a stored flag with a launch-count threshold.
 */
package done.lumi.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import done.lumi.LumiApplication;
import done.lumi.auth.LumiAuth;

import java.util.Date;

public class LumiPreferences extends Preferences {
    /**
     * These strings are the persisted key names, so renaming one makes values already saved under
     * the old name unreachable.
     */
    private static final String PREF_LAST_RUN_DATE = "last_run_date";
    private static final String PREF_LAST_LIKE_OR_SKIP_DATE = "last_like_or_skip_date";
    private static final String LAST_JOIN_SYNC_DATE = "last_join_sync_date";
    private static final String LAST_LOADED_PERSONAL_RECS_DATE = "last_loaded_personal_recs_date";
    private static final String PREF_COMPLETED_ONBOARDING = "completed_onboarding";
    private static final String PREF_COMPLETED_BOOTSTRAP = "completed_bootstrap";

    /**
     * Each of the notification-enabled getters below defaults to true, so a key that is absent
     * reads as enabled.
     */
    private static final String PREF_IS_DIGEST_NOTIFICATION_ENABLED = "digest_notification";
    private static final String PREF_DIGEST_NOTIFICATION_TIMESTAMP = "digest_notification_timestamp";
    private static final String PREF_IS_FOLLOWED_NOTIFICATION_ENABLED = "followed_notification";
    private static final String PREF_IS_JOINED_NOTIFICATION_ENABLED = "joined_notification";

    private static final String PREF_LATEST_NOTIFICATION_DATE = "latest_notification_date";

    private static final String PREF_IS_COMMENT_NOTIFICATIONS_FRIENDS_ENABLED = "comment_notifications_friends";
    private static final String PREF_COMMENT_NOTIFICATIONS_MY_STORY = "comment_notifications_story_i_commented";
    private static final String PREF_COMMENT_NOTIFICATIONS_LIKED_STORY = "comment_notifications_story_i_liked";

    private static final String PREF_TWITTER_AUTH_TOKEN = "twitter_auth_token";
    private static final String PREF_TWITTER_AUTH_SECRET = "twitter_auth_secret";

    private static final String PREF_FACEBOOK_AUTH_TOKEN = "facebook_auth_token";
    private static final String PREF_ALLOW_CONTACTS_UPLOAD_PENDING = "allow_contacts_upload";

    private static final String PREF_HAS_SEEN_TAB_BUBBLE_TUTORIAL = "has_seen_tutorial";
    private static final String PREF_HAS_SEEN_BURGER = "has_seen_burger";
    private static final String PREF_LIKES_COUNT = "likes_count";
    private static final String PREF_LIKE_SWIPES_COUNT = "like_swipes_count";
    private static final String PREF_SKIP_SWIPES_COUNT = "skip_swipes_count";
    private static final String PREF_HAS_SKIPPED_FIRST_STORY = "has_skipped_first_story"; // Retrieving only.
    private static final String PREF_SKIPS_COUNT = "skips_count";
    private static final String PREF_APP_LAUNCH_COUNT = "application_launch_count";
    private static final String PREF_APP_INSTALLATION_DATE = "application_installation_date";
    private static final String PREF_LAST_SEEN_INTERSTITIAL_COMPLETE_PROFILE = "last_seen_interstitial_complete_profile";
    private static final String PREF_LAST_SEEN_INTERSTITIAL_INVITE_PEOPLE = "last_seen_interstitial_invite_people";
    private static final String PREF_SHOULD_SEE_INTERSTITIAL_COMPLETE_PROFILE = "should_see_complete_profile_interstitial";
    private static final String PREF_HAS_VISITED_SOCIAL_TIMELINE = "has_visited_social_timeline";
    private static final String USER_ORIGINATES_FROM_FACEBOOK_AD = "user_originates_from_facebook_ad";
    private static final String PREF_INTERSTITIAL_INVITE_PEOPLE_SEEN_COUNT = "interstitial_invite_people_seen_count";
    private static final String PREF_HAS_DISMISSED_SURVEY2 = "has_dismissed_survey2";

    private static final String PREF_OPEN_IN_BROWSER = "open_in_browser";
    private static final String PREF_PRELOAD_WEBVIEW = "preload_webview";

    private static final String PREF_HAS_DISMISSED_SHARE_APP_JOYRIDE = "has_dismissed_share_app";

    private static final String PREF_NOTIFICATION_PENDING = "notification_pending";
    private static final String PREF_PENDING_LIKES_COUNT = "pending_likes_count";

    public LumiPreferences(SharedPreferences preferences) {
        super(preferences);
    }

    public static LumiPreferences forContext(Context context) {
        // Uses the file with no suffix, named from the package name plus "_preferences".
        return new LumiPreferences(getDefaultSharedPreferences(context));
    }

    public long getApplicationLaunchCount() {
        return getLong(PREF_APP_LAUNCH_COUNT, 0);
    }

    public void setApplicationLaunchCount(long count) {
        setLong(PREF_APP_LAUNCH_COUNT, count);
    }

    /**
     * This is a plain read followed by a write of the value plus one; the count also drives the
     * threshold in hasSeenBurger.
     */
    public void incrementApplicationLaunchCount() {
        setApplicationLaunchCount(getApplicationLaunchCount() + 1);
    }

    /**
     * Writes the current time only when no date exists yet, so later calls keep the first
     * timestamp.
     */
    public void saveInstallationDateIfAbsent() {
        if (!contains(PREF_APP_INSTALLATION_DATE)) {
            setLong(PREF_APP_INSTALLATION_DATE, System.currentTimeMillis());
        }
    }

    public boolean hasSeenTutorial() {
        // True if either the global flag or the account-scoped flag is set. markTutorialSeen
        // writes only the account flag, so this class only reads the global key.
        return getBoolean(PREF_HAS_SEEN_TAB_BUBBLE_TUTORIAL, false) || getAccountBoolean(PREF_HAS_SEEN_TAB_BUBBLE_TUTORIAL, false);
    }

    public void markTutorialSeen() {
        setAccountBoolean(PREF_HAS_SEEN_TAB_BUBBLE_TUTORIAL, true);
    }

    /**
     * Properly support existing users. If they've run the app 5+ times, consider that they have seen the burger.
     */
    public boolean hasSeenBurger() {
        // A stored flag wins once markBurgerSeen writes it. Before that, a launch count of 4 gives
        // false and 5 gives true.
        return getBoolean(PREF_HAS_SEEN_BURGER, getApplicationLaunchCount() >= 5);
    }

    public void markBurgerSeen() {
        setBoolean(PREF_HAS_SEEN_BURGER, true);
    }

    public void incrementLikesCount() {
        setLikesCount(getLikesCount() + 1);
    }

    public void decrementLikesCount() {
        // Clamped at zero, so decrementing from 0 stores 0 rather than -1.
        setLikesCount(Math.max(0, getLikesCount() - 1));
    }

    public void setLikesCount(long count) {
        // With no account the new count is dropped and only logged.
        String key = getAccountKey(PREF_LIKES_COUNT);
        if (key == null) {
            Log.e("LumiPreferences", "Changing likes count without an existing account. Ignoring.");
            return;
        }
        setLong(key, count);
    }

    public long getLikesCount() {
        // getAccountKey may return null here, and that null is passed unchanged to getLong with
        // the default 0.
        return getLong(getAccountKey(PREF_LIKES_COUNT), 0);
    }

    public long getTotalLikesCount() {
        // Adds likes and skips; for example, 3 likes and 2 skips give 5.
        return getLikesCount() + getSkipsCount();
    }

    public void setLikeSwipesCount(long count) {
        String key = getAccountKey(PREF_LIKE_SWIPES_COUNT);
        if (key == null) {
            Log.e("LumiPreferences", "Changing likes count without an existing account. Ignoring.");
            return;
        }
        setLong(key, count);
    }

    public long getLikeSwipesCount() {
        return getLong(getAccountKey(PREF_LIKE_SWIPES_COUNT), 0);
    }

    public void incrementLikeSwipesCount() {
        setLikeSwipesCount(getLikeSwipesCount() + 1);
    }

    public void setSkipSwipesCount(long count) {
        String key = getAccountKey(PREF_SKIP_SWIPES_COUNT);
        if (key == null) {
            Log.e("LumiPreferences", "Changing likes count without an existing account. Ignoring.");
            return;
        }
        setLong(key, count);
    }

    public long getSkipSwipesCount() {
        return getLong(getAccountKey(PREF_SKIP_SWIPES_COUNT), 0);
    }

    public void incrementSkipSwipesCount() {
        setSkipSwipesCount(getSkipSwipesCount() + 1);
    }

    @Deprecated
    private boolean hasSkippedFirstStory() {
        return getBoolean(PREF_HAS_SKIPPED_FIRST_STORY, false);
    }

    public void incrementSkipsCount() {
        setSkipsCount(getSkipsCount() + 1);
    }

    public void decrementSkipsCount() {
        // Clamped at zero, like decrementLikesCount.
        setSkipsCount(Math.max(0, getSkipsCount() - 1));
    }

    public void setSkipsCount(long count) {
        String key = getAccountKey(PREF_SKIPS_COUNT);
        if (key == null) {
            Log.e("LumiPreferences", "Changing skips count without an existing account. Ignoring.");
            return;
        }
        setLong(key, count);
    }

    public long getSkipsCount() {
        // Until an account-scoped count is stored, the global skipped-first-story flag seeds the
        // value: true reads as 1, so the first increment stores 2.
        return getLong(getAccountKey(PREF_SKIPS_COUNT), hasSkippedFirstStory() ? 1 : 0);
    }

    public void markSocialTimelineVisited() {
        setBoolean(PREF_HAS_VISITED_SOCIAL_TIMELINE, true);
    }

    public void setShouldSeeCompleteProfileInterstitial(boolean shouldSee) {
        String key = getAccountKey(PREF_SHOULD_SEE_INTERSTITIAL_COMPLETE_PROFILE);
        if (key == null) {
            Log.e("LumiPreferences", "Setting interstitial 'should see' status without an account, ignoring.");
            return;
        }
        setBoolean(key, shouldSee);
    }

    public boolean shouldSeeCompleteProfileInterstitial() {
        // Reads false until setShouldSeeCompleteProfileInterstitial stores a value for this
        // account.
        return getBoolean(getAccountKey(PREF_SHOULD_SEE_INTERSTITIAL_COMPLETE_PROFILE), false);
    }

    public void markCompleteProfileInterstitialSeen() {
        String key = getAccountKey(PREF_LAST_SEEN_INTERSTITIAL_COMPLETE_PROFILE);
        if (key == null) {
            Log.e("LumiPreferences", "Setting interstitial seen status without an account, ignoring.");
            return;
        }
        // Stores the current epoch milliseconds, which getLastSeenCompleteProfileInterstitial
        // turns back into a Date.
        setLong(key, System.currentTimeMillis());
    }

    public Date getLastSeenCompleteProfileInterstitial() {
        // -1 marks "never seen" and maps to null; any non-negative stored value becomes a Date.
        long time = getLong(getAccountKey(PREF_LAST_SEEN_INTERSTITIAL_COMPLETE_PROFILE), -1);
        return time < 0 ? null : new Date(time);
    }

    public void setLastSeenInvitePeopleInterstitial(long time) {
        String key = getAccountKey(PREF_LAST_SEEN_INTERSTITIAL_INVITE_PEOPLE);
        if (key == null) {
            Log.e("LumiPreferences", "Setting interstitial seen status without an account, ignoring.");
            return;
        }
        setLong(key, time);
    }

    public void markInvitePeopleInterstitialSeen() {
        // Delegates so that the timestamp goes through the same account check as an explicit time.
        setLastSeenInvitePeopleInterstitial(System.currentTimeMillis());
    }

    public Date getLastSeenInvitePeopleInterstitial() {
        long time = getLong(getAccountKey(PREF_LAST_SEEN_INTERSTITIAL_INVITE_PEOPLE), -1);
        return time < 0 ? null : new Date(time);
    }

    public void incrementInterstitialInvitePeopleSeenCount() {
        // A plain read followed by a write of the value plus one.
        setInterstitialInvitePeopleSeenCount(getInterstitialInvitePeopleSeenCount() + 1);
    }

    public long getInterstitialInvitePeopleSeenCount() {
        return getLong(getAccountKey(PREF_INTERSTITIAL_INVITE_PEOPLE_SEEN_COUNT), 0);
    }

    public void setInterstitialInvitePeopleSeenCount(long count) {
        String key = getAccountKey(PREF_INTERSTITIAL_INVITE_PEOPLE_SEEN_COUNT);
        if (key == null) {
            Log.e("LumiPreferences", "Setting interstitial seen count without an account, ignoring.");
            return;
        }
        setLong(key, count);
    }

    public boolean hasDismissedSurvey2() {
        return getBoolean(PREF_HAS_DISMISSED_SURVEY2, false);
    }

    public void setDismissedSurvey2(boolean status) {
        setBoolean(PREF_HAS_DISMISSED_SURVEY2, status);
    }

    public void setDismissedShareApp(boolean status) {
        setBoolean(PREF_HAS_DISMISSED_SHARE_APP_JOYRIDE, status);
    }

    public boolean hasDismissedShareApp() {
        return getBoolean(PREF_HAS_DISMISSED_SHARE_APP_JOYRIDE, false);
    }

    // Bootstrapping

    public void saveLastRunDate() {
        // Stored as epoch milliseconds in the global file; no getter in this class reads it.
        setLong(PREF_LAST_RUN_DATE, new Date().getTime());
    }

    public void saveLastLikeOrSkipDate() {
        setLong(PREF_LAST_LIKE_OR_SKIP_DATE, new Date().getTime());
    }

    public void saveLastJoinSyncDate() {
        setLong(LAST_JOIN_SYNC_DATE, new Date().getTime());
    }

    public Date getLastJoinSyncDate() {
        // The -1 default marks a date that was never saved.
        long time = getLong(LAST_JOIN_SYNC_DATE, -1);
        if (time < 0) {
            // On the first read it saves the current time and recurses once. The second call finds
            // that value and returns it, so the first call yields roughly the current time.
            saveLastJoinSyncDate();
            return getLastJoinSyncDate();
        }
        return new Date(time);
    }

    public void saveLastLoadedPersonalRecsDate() {
        String key = getAccountKey(LAST_LOADED_PERSONAL_RECS_DATE);
        if (key == null) {
            Log.e("LumiPreferences", "Saving last loaded personal recs date without an existing account. Ignoring.");
            return;
        }
        setLong(key, new Date().getTime());
    }

    public Date getLastLoadedPersonalRecsDate() {
        long time = getLong(getAccountKey(LAST_LOADED_PERSONAL_RECS_DATE), -1);
        // Null until saveLastLoadedPersonalRecsDate has run for this account.
        return time < 0 ? null : new Date(time);
    }

    public boolean hasCompletedOnboarding() {
        String key = getAccountKey(PREF_COMPLETED_ONBOARDING);
        Context context = LumiApplication.getContext();
        // With no account, the tutorial branch is skipped even if the global tutorial flag is set.
        boolean hasAccount = LumiAuth.hasAccount(context);
        // && binds tighter than ||, so this reads as storedFlag || (hasAccount &&
        // hasSeenTutorial()).
        return getBoolean(key, false) ||
            hasAccount && hasSeenTutorial();
    }

    public void setCompletedOnboarding(boolean completedOnboarding) {
        String key = getAccountKey(PREF_COMPLETED_ONBOARDING);
        if (key == null) {
            Log.e("LumiPreferences", "Setting PREF_COMPLETED_ONBOARDING without an existing account. Ignoring.");
            return;
        }
        setBoolean(key, completedOnboarding);
    }

    public boolean shouldCheckForPersonalRecs() {
        // Reads the completed_bootstrap flag inverted. With nothing stored it returns true; after
        // setShouldCheckForPersonalRecs(false) stores true, it returns false.
        return !getBoolean(getAccountKey(PREF_COMPLETED_BOOTSTRAP), false);
    }

    public void setShouldCheckForPersonalRecs(boolean shouldCheckForPersonalRecs) {
        String key = getAccountKey(PREF_COMPLETED_BOOTSTRAP);
        if (key == null) {
            Log.e("LumiPreferences", "Setting PREF_COMPLETED_BOOTSTRAP without an existing account. Ignoring.");
            return;
        }
        // Stored inverted, as completed_bootstrap: true here stores false.
        setBoolean(key, !shouldCheckForPersonalRecs);
    }

    public boolean isOpenInBrowser() {
        // Global setting that defaults to false when absent.
        return getBoolean(PREF_OPEN_IN_BROWSER, false);
    }

    public boolean isDigestNotificationEnabled() {
        return getBoolean(PREF_IS_DIGEST_NOTIFICATION_ENABLED, true);
    }

    public long getDigestNotificationTimestamp() {
        // Returns 0 when no timestamp has been stored.
        return getLong(PREF_DIGEST_NOTIFICATION_TIMESTAMP, 0);
    }

    public void setDigestNotificationTimestamp(long digestNotificationTimestamp) {
        setLong(PREF_DIGEST_NOTIFICATION_TIMESTAMP, digestNotificationTimestamp);
    }

    public PreloadWebView getPreloadWebView() {
        // A missing key defaults to "wifi", which gives WIFI_ONLY. Any other unrecognised string
        // falls through the default branch to ALWAYS.
        String value = getString(PREF_PRELOAD_WEBVIEW, "wifi");
        switch (value) {
            case "never": return PreloadWebView.NEVER;
            case "wifi": return PreloadWebView.WIFI_ONLY;
            case "always":
            default: return PreloadWebView.ALWAYS;
        }
    }

    public boolean isFollowedNotificationEnabled() {
        return getBoolean(PREF_IS_FOLLOWED_NOTIFICATION_ENABLED, true);
    }

    public boolean isJoinedNotificationEnabled() {
        return getBoolean(PREF_IS_JOINED_NOTIFICATION_ENABLED, true);
    }

    public boolean isCommentNotificationsFriendsEnabled() {
        return getBoolean(PREF_IS_COMMENT_NOTIFICATIONS_FRIENDS_ENABLED, true);
    }

    public CommentNotifications getCommentNotificationsStoryICommented() {
        // A missing key defaults to "everyone", and any unrecognised string also gives EVERYONE.
        String value = getString(PREF_COMMENT_NOTIFICATIONS_MY_STORY, "everyone");
        switch (value) {
            case "never": return CommentNotifications.NEVER;
            case "friends": return CommentNotifications.ONLY_FRIENDS;
            case "everyone":
            default: return CommentNotifications.EVERYONE;
        }
    }

    public CommentNotifications getCommentNotificationsStoryILiked() {
        // Same mapping as getCommentNotificationsStoryICommented, read from the liked-story key.
        String value = getString(PREF_COMMENT_NOTIFICATIONS_LIKED_STORY, "everyone");
        switch (value) {
            case "never": return CommentNotifications.NEVER;
            case "friends": return CommentNotifications.ONLY_FRIENDS;
            case "everyone":
            default: return CommentNotifications.EVERYONE;
        }
    }

    // Twitter
    public void setTwitterAuth(TwitterAuth twitterAuth) {
        String tokenKey = getAccountKey(PREF_TWITTER_AUTH_TOKEN);
        String secretKey = getAccountKey(PREF_TWITTER_AUTH_SECRET);
        // If either scoped key is missing, neither part is written.
        if (tokenKey == null || secretKey == null) {
            Log.e("LumiPreferences", "Saving twitter auth tokens without an existing account. Ignoring.");
            return;
        }
        if (twitterAuth != null) {
            setString(tokenKey, twitterAuth.token);
            setString(secretKey, twitterAuth.secret);
        } else {
            // Clearing stores empty strings rather than removing the keys; getTwitterAuth treats
            // an empty string as absent.
            setString(tokenKey, "");
            setString(secretKey, "");
        }
    }

    public TwitterAuth getTwitterAuth() {
        String token = getString(getAccountKey(PREF_TWITTER_AUTH_TOKEN), "");
        String secret = getString(getAccountKey(PREF_TWITTER_AUTH_SECRET), "");
        // Either part empty, including never stored, yields null, so a pair with a blank half
        // never produces a TwitterAuth.
        if (token.isEmpty() || secret.isEmpty()) {
            return null;
        }
        return new TwitterAuth(token, secret);
    }

    /**
     * Immutable pair of a token and a secret that is stored as two separate scoped strings.
     */
    public static class TwitterAuth {
        public final String token;
        public final String secret;
        public TwitterAuth(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }

    public void setFacebookAuthToken(String auth) {
        String key = getAccountKey(PREF_FACEBOOK_AUTH_TOKEN);
        if (key == null) {
            Log.e("LumiPreferences", "Saving Facebook auth token without an existing account. Ignoring.");
            return;
        }
        // Null is stored as "", which getFacebookAuthToken reads back as null.
        setString(key, auth == null ? "" : auth);
    }

    public String getFacebookAuthToken() {
        String token = getString(getAccountKey(PREF_FACEBOOK_AUTH_TOKEN), "");
        return token.isEmpty() ? null : token;
    }

    public boolean isAllowContactsUpload() {
        // Account-scoped and defaults to false.
        return getAccountBoolean(PREF_ALLOW_CONTACTS_UPLOAD_PENDING, false);
    }

    public void setAllowContactsUpload(boolean allowContactsUpload) {
        String key = getAccountKey(PREF_ALLOW_CONTACTS_UPLOAD_PENDING);
        if (key == null) {
            Log.e("LumiPreferences", "Setting 'allow_contacts_upload' status without an account, ignoring.");
            return;
        }
        setBoolean(key, allowContactsUpload);
    }

    public boolean isUserOriginatesFromFacebookAd() {
        // A global flag that stays true once markUserOriginatesFromFacebookAd sets it, since this
        // class never clears it.
        return getBoolean(USER_ORIGINATES_FROM_FACEBOOK_AD, false);
    }

    public void markUserOriginatesFromFacebookAd() {
        setBoolean(USER_ORIGINATES_FROM_FACEBOOK_AD, true);
    }
    
    public Date getLatestNotificationDate() {
        // A missing date reads as epoch 0, so any real notification date is after it.
        return new Date(getLong(PREF_LATEST_NOTIFICATION_DATE, 0));
    }

    private void setLatestNotificationDate(Date date) {
        setLong(PREF_LATEST_NOTIFICATION_DATE, date.getTime());
    }

    /**
     * Moves only forward. A date strictly later than the stored one is saved and returns true. An
     * equal date returns false, e.g. stored 1000 ms and incoming 1000 ms, while 1001 ms returns
     * true. A null argument throws from after().
     */
    public boolean updateLatestNotificationDate(Date notificationDate) {
        boolean hasNewNotifications = false;
        if (notificationDate.after(getLatestNotificationDate())) {
            setLatestNotificationDate(notificationDate);
            hasNewNotifications = true;
        }
        return hasNewNotifications;
    }

    public void setNotificationPending(boolean pending) {
        // Global, not scoped to an account.
        setBoolean(PREF_NOTIFICATION_PENDING, pending);
    }

    public void incrementPendingLikesCount() {
        // A plain read followed by a write of the value plus one, through the scoped helpers.
        setPendingLikesCount(getPendingLikesCount() + 1);
    }

    public void setPendingLikesCount(long count) {
        // The base helper logs and drops the value when there is no account.
        setAccountLong(PREF_PENDING_LIKES_COUNT, count);
    }

    public long getPendingLikesCount() {
        return getAccountLong(PREF_PENDING_LIKES_COUNT, 0);
    }

    public boolean isNotificationPending() {
        return getBoolean(PREF_NOTIFICATION_PENDING, false);
    }

    /**
     * Returned by the two comment-notification getters and mapped from the strings "never",
     * "friends" and "everyone".
     */
    public enum CommentNotifications {
        NEVER, ONLY_FRIENDS, EVERYONE
    }

    /**
     * Returned by getPreloadWebView and mapped from "never", "wifi" and "always".
     */
    public enum PreloadWebView {
        NEVER, WIFI_ONLY, ALWAYS
    }
}
