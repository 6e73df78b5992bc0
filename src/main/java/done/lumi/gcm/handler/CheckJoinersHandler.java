/*
 * Handles "check_joiners" messages. It fetches contacts suggested since the last join sync date,
 * keeps those sourced from Twitter and email, and posts one notification per user with a Follow
 * action. The sync date in LumiPreferences is the shared state. It advances when join
 * notifications are disabled and after a successful fetch, but not on failure, so the next message
 * asks over the same window again. Notification IDs are 300000 plus the user ID, so a repeat about
 * the same user replaces its earlier notification.
 */
package done.lumi.gcm.handler;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.ProfileActivity;
import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.api.LumiApi;
import done.lumi.api.data.User;
import done.lumi.api.data.UserSuggestions;
import done.lumi.api.data.UserSuggestions.FollowSuggestion;
import done.lumi.api.requests.UserSuggestionsRequest;
import done.lumi.preferences.LumiPreferences;
import done.lumi.utils.NotificationUtils;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CheckJoinersHandler implements GcmHandler {

    @Override
    public boolean matchesAction(String action) {
        // Exact, case-sensitive match; the listener has already rejected null actions before
        // asking any handler.
        return action.equals("check_joiners");
    }

    @Override
    public void handle(Context context, LumiApi api, Bundle data) {
        final LumiPreferences prefs = LumiPreferences.forContext(context);
        // The sync date is still saved here, so after re-enabling, joins from the disabled period
        // are not reported.
        if (!prefs.isJoinedNotificationEnabled()) {
            Log.d(TAG, "Join notifications are disabled, ignoring message.");
            prefs.saveLastJoinSyncDate();
            return;
        }

        final Date lastJoinSyncDate = prefs.getLastJoinSyncDate();
        final RequestFuture<UserSuggestionsRequest.Result> sug = RequestFuture.newFuture();

        // The future acts as both success and error listener, so the get below yields the result
        // or an ExecutionException.
        api.getContactSuggestionsSince(sug, sug, lastJoinSyncDate);

        Log.d(TAG, "Requesting contacts that joined after " + lastJoinSyncDate + " from API server...");

        UserSuggestionsRequest.Result result;
        try {
            // Blocks for up to 30 seconds; interruption, request errors and timeouts all end the
            // handler with nothing shown.
            result = sug.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Log.e(TAG, "API request was interrupted.", ex);
            return;
        } catch (ExecutionException | TimeoutException ex) {
            Log.e(TAG, "Couldn't fetch join suggestions.", ex);
            return;
        }

        // Saved only after a successful fetch; a failed request leaves the old date in place for
        // the next attempt.
        prefs.saveLastJoinSyncDate();

        // Twitter suggestions come first and email suggestions are appended; suggestions from any
        // other source are dropped.
        final UserSuggestions<FollowSuggestion> suggestions = result.followSuggestions
                .filterBySource(User.Source.SUGGESTION_TWITTER);

        suggestions.addAll(result.followSuggestions.filterBySource(User.Source.SUGGESTION_EMAIL));

        if (suggestions.isEmpty()) {
            Log.d(TAG, "No contacts have joined since last time.");
            return;
        } else {
            Log.d(TAG, suggestions.size() + " contacts joined since last time.");
        }

        for (FollowSuggestion suggestion : suggestions) {
            // For user 42 the ID is 300042, and the same ID is put in the Follow intent so it
            // refers to this notification.
            final int id = BASE_NOTIFICATION_ID + suggestion.user.id;
            final Bitmap bigIcon = NotificationUtils.getScaledAvatarBitmap(api, context, suggestion.user.id);
            final Notification notification = buildNotification(context, id, bigIcon, suggestion.user);
            NotificationUtils.getNotificationManager(context).notify(id, notification);

            // One analytics event per notification posted.
            Analytics.eventTracker(LumiApplication.getInstance().getSecondaryTracker(),
                    Category.Notifications, Action.NotificationJoinDisplayed)
                    .send();
        }

    }

    /**
     * Both PendingIntents open ProfileActivity for the joined user and differ by action string.
     * The Follow one also carries the notification ID. Both intents set FLAG_ACTIVITY_NEW_TASK
     * because they start an activity from outside an activity context.
     */
    private Notification buildNotification(Context context, int id, Bitmap bigIcon, User joinedUser) {

        final long when = System.currentTimeMillis();
        final int color = context.getResources().getColor(R.color.lumi_green);
        final String content = context.getString(R.string.notification_joined_content);

        final Intent profileIntent = new Intent(context, ProfileActivity.class);
        profileIntent.setAction("from_join_notification");
        profileIntent.putExtra("userId", joinedUser.id);
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent profileTransient = NotificationUtils.createActivityPendingIntent(context,
                ProfileActivity.class, profileIntent);

        final Intent followIntent = new Intent(context, ProfileActivity.class);
        followIntent.setAction("from_join_notification_with_follow");
        followIntent.putExtra("userId", joinedUser.id);
        followIntent.putExtra("notification_id", id);
        followIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent followIntentTransient = NotificationUtils.createActivityPendingIntent(context,
                ProfileActivity.class, followIntent);

        // setAutoCancel removes the notification when its body is tapped, and the shared group key
        // bundles all join notifications together.
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setColor(color)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setLargeIcon(bigIcon)
                .setContentTitle(joinedUser.name)
                .setContentText(content)
                .setContentIntent(profileTransient)
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setWhen(when)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("lumi_notification_join")
                .addAction(R.drawable.ic_action_follow,
                        context.getString(R.string.notification_action_follow),
                        followIntentTransient);

        return notification.build();
    }

    private static final String TAG = "CheckJoinersHandler";
    /**
     * Offsets join notification IDs; FollowedHandler uses 100000 for its own notifications.
     */
    private static final int BASE_NOTIFICATION_ID = 300000;

}
