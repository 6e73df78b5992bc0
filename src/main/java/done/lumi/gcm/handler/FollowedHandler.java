/*
 * Handles "followed" messages when follow notifications are enabled. It reads the follower's ID
 * and name from the message and checks whether the current user already follows that person. It
 * then posts a notification whose Follow button appears only when they do not. Notification IDs
 * are 100000 plus the follower ID, so repeated follows by one user replace the earlier
 * notification. An analytics event is sent each time a notification is built.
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
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.FollowsRequest;
import done.lumi.preferences.LumiPreferences;
import done.lumi.utils.NotificationUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FollowedHandler implements GcmHandler {

    @Override
    public boolean matchesAction(String action) {
        return action.equals("followed");
    }

    @Override
    public void handle(Context context, LumiApi api, Bundle data) {
        final LumiPreferences prefs = LumiPreferences.forContext(context);
        // When disabled, nothing is fetched or shown.
        if (!prefs.isFollowedNotificationEnabled()) {
            Log.d(TAG, "Follow notifications are disabled, ignoring message.");
            return;
        }

        final String rawFollowerId = data.getString("follower_id");
        // A missing or non-numeric follower_id makes parseInt throw NumberFormatException, which
        // propagates out of handle.
        final int followerId = Integer.parseInt(rawFollowerId);

        final String followerName = data.getString("follower_name");
        assert followerName != null;
        assert rawFollowerId != null;

        // isFollowedBy answers false on any request failure, so a failed lookup still shows the
        // Follow button.
        final boolean followed = isFollowedBy(api, followerId);
        final Bitmap bigIcon = NotificationUtils.getScaledAvatarBitmap(api, context, followerId);
        // Follower 42 gives ID 100042, which is also put in the Follow intent.
        final int id = BASE_NOTIFICATION_ID + followerId;
        final Notification notification = buildNotification(context, id, followerId, followerName,
                bigIcon, !followed);

        NotificationUtils.getNotificationManager(context).notify(id, notification);
    }

    /**
     * The body tap and the Follow action both open ProfileActivity for the follower and differ by
     * action string; only the Follow intent carries the notification ID.
     */
    private Notification buildNotification(Context context, int id, int followerId, String followerName,
                                           Bitmap bigIcon, boolean buttonDisplayed) {

        final long when = System.currentTimeMillis();
        final int color = context.getResources().getColor(R.color.lumi_green);
        final String content = context.getString(R.string.notification_followed_content);

        final Intent profileIntent = new Intent(context, ProfileActivity.class);
        profileIntent.setAction("from_follow_notification");
        profileIntent.putExtra("userId", followerId);
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent profileTransient = NotificationUtils.createActivityPendingIntent(context,
                ProfileActivity.class, profileIntent);

        final Intent followIntent = new Intent(context, ProfileActivity.class);
        followIntent.setAction("from_follow_notification_with_follow");
        followIntent.putExtra("userId", followerId);
        followIntent.putExtra("notification_id", id);
        followIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent followIntentTransient = NotificationUtils.createActivityPendingIntent(context,
                ProfileActivity.class, followIntent);

        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setColor(color)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setLargeIcon(bigIcon)
                .setContentTitle(followerName)
                .setContentText(content)
                .setContentIntent(profileTransient)
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setWhen(when)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("lumi_notification_follow");

        // buttonDisplayed is the negation of the follow check, so users already followed back get
        // no Follow action.
        if (buttonDisplayed) {
            notification.addAction(R.drawable.ic_action_follow,
                    context.getString(R.string.notification_action_follow),
                    followIntentTransient);
        }

        // Tracked here, before build, so every built notification is counted as displayed.
        Analytics.eventTracker(LumiApplication.getInstance().getSecondaryTracker(),
                Category.Notifications, Action.NotificationFollowDisplayed).send();
        return notification.build();
    }

    /**
     * Requests the current user's following list and returns true only if followerId is in it; it
     * waits up to 30 seconds and returns false on interruption, error or timeout.
     */
    private boolean isFollowedBy(LumiApi api, int followerId) {
        final RequestFuture<FollowsRequest.FollowsResult> flw = RequestFuture.newFuture();
        api.getUserFollows(UserRef.ME, flw, flw);

        FollowsRequest.FollowsResult result;
        try {
            result = flw.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Log.e(TAG, "API request was interrupted.", ex);
            return false;
        } catch (ExecutionException | TimeoutException ex) {
            Log.e(TAG, "Couldn't fetch follow status for user " + followerId, ex);
            return false;
        }

        boolean followed = false;
        // Linear scan that stops at the first ID match.
        for (User user : result.following) {
            if (user.id == followerId) {
                followed = true;
                break;
            }
        }
        return followed;
    }

    private static final String TAG = "FollowedHandler";
    private static final int BASE_NOTIFICATION_ID = 100000;

}
