/*
 * Tracks when popups may appear, using the "popup" preferences file. A Twitter re-auth popup is
 * governed by three account-scoped keys: scheduled, dismissed-forever and last-shown. The connect
 * and follow-friends popups keep global display counters and action-count snapshots, alongside a
 * share-profile flag. scheduleReAuthPopup arms the popup, markReAuthPopupShown stamps the time,
 * and shouldShowReAuthPopup combines the three keys with an interval the caller supplies.
 */
package done.lumi.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class PopupPreferences extends Preferences {
    private static final String PREF_TWITTER_RE_AUTH_POPUP_DISMISSED_FOREVER = "twitter_re_auth_popup_dismissed_forever";
    private static final String PREF_TWITTER_RE_AUTH_POPUP_SCHEDULED = "twitter_re_auth_popup_scheduled";
    private static final String PREF_TWITTER_RE_AUTH_POPUP_LAST_SHOWN_DATE = "twitter_re_auth_popup_last_shown_date";
    private static final String PREF_CONNECT_FACEBOOK_TWITTER_DISPLAY_COUNT = "connect_facebook_twitter_display_count";
    private static final String PREF_CONNECT_FACEBOOK_TWITTER_LAST_DISPLAY_ACTION_COUNT = "connect_facebook_twitter_last_display_action_count";
    private static final String PREF_FOLLOW_FRIENDS_DISPLAY_COUNT = "follow_friends_display_count";
    private static final String PREF_FOLLOW_FRIENDS_LAST_DISPLAY_ACTION_COUNT = "follow_friends_last_display_action_count";
    private static final String PREF_SHARE_PROFILE_LAST_DISPLAY_ENABLED = "share_profile_last_display_enabled";

    public PopupPreferences(SharedPreferences preferences) {
        super(preferences);
    }

    public static PopupPreferences forContext(Context context) {
        return new PopupPreferences(getNamedSharedPreferences(context, "popup"));
    }

    public void scheduleReAuthPopup() {
        setReAuthPopupScheduled(true);
    }

    public void setReAuthPopupDismissedForever(boolean shouldDismissForever) {
        // Dismissing forever also unschedules, so a later reset clears the dismissal without
        // re-arming the popup; passing false leaves the schedule as it was.
        if (shouldDismissForever) {
            setReAuthPopupScheduled(false);
        }
        String key = getAccountKey(PREF_TWITTER_RE_AUTH_POPUP_DISMISSED_FOREVER);
        if (key == null) {
            Log.e("PopupPreferences", "Saving twitter re-auth popup info without an existing account. Ignoring.");
            return;
        }
        setBoolean(key, shouldDismissForever);
    }

    public void markReAuthPopupShown() {
        setReAuthPopupLastShownDate(System.currentTimeMillis());
    }

    public void setReAuthPopupLastShownDate(Long time) {
        String key = getAccountKey(PREF_TWITTER_RE_AUTH_POPUP_LAST_SHOWN_DATE);
        if (key == null) {
            Log.e("PopupPreferences", "Saving twitter re-auth popup info without an existing account. Ignoring.");
            return;
        }
        if (time == null) {
            // Null removes the key instead of writing a value, so shouldShowReAuthPopup then reads
            // -1 and treats the interval as already elapsed.
            remove(key);
        } else {
            setLong(key, time);
        }
    }

    private void setReAuthPopupScheduled(boolean shouldSchedule) {
        String key = getAccountKey(PREF_TWITTER_RE_AUTH_POPUP_SCHEDULED);
        if (key == null) {
            Log.e("PopupPreferences", "Saving twitter re-auth popup info without an existing account. Ignoring.");
            return;
        }
        setBoolean(key, shouldSchedule);
    }

    public boolean shouldShowReAuthPopup(int value, TimeUnit unit) {
        String scheduledKey = getAccountKey(PREF_TWITTER_RE_AUTH_POPUP_SCHEDULED);
        String dismissedKey = getAccountKey(PREF_TWITTER_RE_AUTH_POPUP_DISMISSED_FOREVER);
        String lastShownKey = getAccountKey(PREF_TWITTER_RE_AUTH_POPUP_LAST_SHOWN_DATE);
        long now = System.currentTimeMillis();
        long lastShown = getLong(lastShownKey, -1);
        boolean isDismissed = getBoolean(dismissedKey, false);
        boolean isScheduled = getBoolean(scheduledKey, false);
        // Never shown (-1) counts as past the threshold. Otherwise the elapsed milliseconds must
        // reach the interval; for example, value 2 with TimeUnit.DAYS needs 172800000 ms since the
        // popup was last shown.
        boolean isPastThreshold =  lastShown == -1 || now - lastShown >= unit.toMillis(value);
        // All three conditions must hold, so an unscheduled popup is never shown, however long ago
        // it appeared.
        return !isDismissed &&
                isPastThreshold &&
                isScheduled;
    }

    public void resetReAuthPopup() {
        // Clears the dismissal first, which leaves the schedule untouched, and then removes the
        // last-shown time. The scheduled flag keeps whatever value it had.
        setReAuthPopupDismissedForever(false);
        setReAuthPopupLastShownDate(null);
    }

    public int getConnectFacebookTwitterDisplayCount() {
        // Stored as a long and narrowed to int on read.
        return (int) getLong(PREF_CONNECT_FACEBOOK_TWITTER_DISPLAY_COUNT, 0);
    }

    public void setConnectFacebookTwitterDisplayCount(int count) {
        // The int is widened to a long so it shares the long storage used by the getter.
        setLong(PREF_CONNECT_FACEBOOK_TWITTER_DISPLAY_COUNT, count);
    }

    public void incrementConnectFacebookTwitterDisplayCount() {
        setConnectFacebookTwitterDisplayCount(getConnectFacebookTwitterDisplayCount() + 1);
    }

    public void setConnectFacebookTwitterLastDisplayActionCount(long actionCount) {
        // A global key, shared by all accounts on the device.
        setLong(PREF_CONNECT_FACEBOOK_TWITTER_LAST_DISPLAY_ACTION_COUNT, actionCount);
    }

    public long getConnectFacebookTwitterLastDisplayActionCount() {
        return getLong(PREF_CONNECT_FACEBOOK_TWITTER_LAST_DISPLAY_ACTION_COUNT, 0);
    }

    public int getFollowFriendsDisplayCount() {
        return (int) getLong(PREF_FOLLOW_FRIENDS_DISPLAY_COUNT, 0);
    }

    public void setFollowFriendsDisplayCount(int count) {
        setLong(PREF_FOLLOW_FRIENDS_DISPLAY_COUNT, count);
    }

    public void incrementFollowFriendsDisplayCount() {
        setFollowFriendsDisplayCount(getFollowFriendsDisplayCount() + 1);
    }

    public void setFollowFriendsLastDisplayActionCount(long actionCount) {
        setLong(PREF_FOLLOW_FRIENDS_LAST_DISPLAY_ACTION_COUNT, actionCount);
    }

    public void setShareProfileLastDisplayEnabled(boolean hasJoinedRecently) {
        setBoolean(PREF_SHARE_PROFILE_LAST_DISPLAY_ENABLED, hasJoinedRecently);
    }

    public boolean isShareProfileLastDisplayEnabled() {
        // Defaults to true when it has never been set.
        return getBoolean(PREF_SHARE_PROFILE_LAST_DISPLAY_ENABLED, true);
    }
}
