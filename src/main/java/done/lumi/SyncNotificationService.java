/*
 * Fetches the user's notifications in the background and keeps those newer than the stored latest
 * date. Of these, it keeps the comment notifications the user's preferences allow and posts them
 * as one system notification. onHandleIntent starts a chain: handleNewNotifications trims the
 * list, then postCommentNotifications loads the follow list, filters, and picks a single, grouped
 * or summary layout. Every layout starts from createNotificationBuilder, which attaches a dismiss
 * broadcast carrying the notification date. Each network call blocks on a RequestFuture, so this
 * code relies on running on the IntentService worker thread.
 */
package done.lumi;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;

import done.lumi.activity.swipe.MainActivity;
import done.lumi.activity.swipe.SocialActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.LumiNotification;
import done.lumi.api.data.User;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.FollowsRequest;
import done.lumi.api.requests.NotificationsRequest;
import done.lumi.preferences.LumiPreferences;
import done.lumi.utils.NotificationUtils;
import done.lumi.utils.Resources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SyncNotificationService extends IntentService {
	public SyncNotificationService() {
		// The name passed here names the IntentService worker thread.
		super("SyncNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LumiPreferences preferences = LumiPreferences.forContext (this);

		LumiApi api = LumiApplication.getInstance().createApi();
		RequestFuture<List<LumiNotification>> notificationsFuture = RequestFuture.newFuture();
		NotificationsRequest.invalidateCache();
		api.getNotifications(notificationsFuture, notificationsFuture);

		try {
			// Waits at most 30 seconds. On failure the error is only logged, and the pending flag
			// and stored date stay as they were.
			handleNewNotifications(api, notificationsFuture.get(30, TimeUnit.SECONDS), preferences);
		}
		catch (InterruptedException | TimeoutException | ExecutionException e) {
			Log.e("SyncNotificationService", "Failed to get new notifications.");
		}
	}

	/**
	 * Assumes notifications arrive newest first. The loop stops at the first item that is not
	 * newer than the stored date, so newer items after it are skipped. Example: stored 10:00 and
	 * dates 10:30, 10:10, 09:50, 10:20 keep only the first two. The stored date itself is not
	 * changed here.
	 */
	private void handleNewNotifications(LumiApi api, List<LumiNotification> notifications, LumiPreferences preferences) throws InterruptedException, ExecutionException {
		Date lastNotificationDate = preferences.getLatestNotificationDate();
		List<LumiNotification> newNotifications = new ArrayList<>(notifications.size());
		for (LumiNotification notification : notifications) {
			// A result of zero means an equal date, so a notification dated exactly at the stored
			// date counts as already seen.
			if (lastNotificationDate.compareTo(notification.date) >= 0) {
				break;
			}
			newNotifications.add(notification);
		}
		if (!newNotifications.isEmpty()) {
			preferences.setNotificationPending(true);

			List<LumiNotification.CommentNotification> commentNotifications = new ArrayList<>(newNotifications.size());
			for (LumiNotification notification : newNotifications) {
				if (notification.action == LumiNotification.Action.COMMENT) {
					// The cast relies on every COMMENT action being a CommentNotification; any
					// other subclass would throw ClassCastException.
					commentNotifications.add((LumiNotification.CommentNotification) notification);
				}
			}

			// The event label is the size of the whole fetched list, not of the new or comment
			// subsets.
			Analytics.eventTracker(LumiApplication.getInstance().getSecondaryTracker(), Analytics.Category.Notifications, Analytics.Action.NotificationCommentReceived, String.valueOf(notifications.size()), 1l).send();

			// Called even when no new notification is a comment. The follows request still runs,
			// the filtered list is empty and nothing is posted.
			postCommentNotifications(api, commentNotifications);
		}
	}

	/**
	 * One filtered item gets the single layout, and several items from one sender get the grouped
	 * layout. Mixed senders get the summary layout. The fixed id 3 makes each post replace the
	 * previous one.
	 */
	private void postCommentNotifications(LumiApi api, List<LumiNotification.CommentNotification> commentNotifications) throws InterruptedException, ExecutionException {
		List<User> follows = fetchFollows(api);
		List<LumiNotification.CommentNotification> filteredCommentNotifications = filterByPreferences(commentNotifications, follows);
		Notification notification = null;
		if (!filteredCommentNotifications.isEmpty()) {
			if (filteredCommentNotifications.size() == 1) {
				notification = buildSingleNotification(api, filteredCommentNotifications.get(0), follows);
			}
			else if (isSingleSender(filteredCommentNotifications)) {
				notification = buildGroupedNotification(api, filteredCommentNotifications, follows);
			}
			else {
				notification = buildSummaryNotification(api, filteredCommentNotifications);
			}
			Analytics.eventTracker(LumiApplication.getInstance().getSecondaryTracker(), Analytics.Category.Notifications, Analytics.Action.NotificationCommentDisplayed, String.valueOf(filteredCommentNotifications.size()), 1l).send();
			NotificationUtils.getNotificationManager(this).notify(3, notification);
		}
	}

	/**
	 * Unlike the other requests, this get has no timeout. An ExecutionException propagates up to
	 * onHandleIntent, which logs it after the pending flag has already been set.
	 */
	private List<User> fetchFollows(LumiApi api) throws InterruptedException, ExecutionException {
		RequestFuture<FollowsRequest.FollowsResult> future = RequestFuture.newFuture();
		api.getUserFollows(UserRef.ME, future, future);
		return future.get().following;
	}

	/**
	 * FOLLOWING items depend on one on/off setting. COMMENT and LIKE items each use a three-way
	 * setting, and ONLY_FRIENDS keeps a sender only if they appear in follows. Any other source is
	 * dropped. Example: with the liked-story setting on ONLY_FRIENDS, a LIKE item from an
	 * unfollowed user is removed.
	 */
	private List<LumiNotification.CommentNotification> filterByPreferences(List<LumiNotification.CommentNotification> list, List<User> follows) {
		LumiPreferences preferences = LumiPreferences.forContext(this);
		List<LumiNotification.CommentNotification> filtrated = new ArrayList<>(list.size());
		for (LumiNotification.CommentNotification notification : list) {
			boolean toShow;
			switch (notification.source) {
				case FOLLOWING:
					toShow = preferences.isCommentNotificationsFriendsEnabled();
					break;
				case COMMENT:
					switch (preferences.getCommentNotificationsStoryICommented()) {
						case EVERYONE:
							toShow = true;
							break;
						case ONLY_FRIENDS:
							// Membership uses User.equals against the fetched follow list.
							toShow = follows.contains(notification.user);
							break;
						case NEVER:
						default:
							toShow = false;
							break;
					}
					break;
				case LIKE:
					switch (preferences.getCommentNotificationsStoryILiked()) {
						case EVERYONE:
							toShow = true;
							break;
						case ONLY_FRIENDS:
							toShow = follows.contains(notification.user);
							break;
						case NEVER:
						default:
							toShow = false;
							break;
					}
					break;
				default:
					toShow = false;
					break;
			}
			if (toShow) {
				filtrated.add(notification);
			}
		}
		return filtrated;
	}

	/**
	 * Needs a non-empty list because of get(0); the caller only reaches here with two or more
	 * items.
	 */
	private boolean isSingleSender(List<LumiNotification.CommentNotification> list) {
		LumiNotification compareTo = list.get(0);
		for (LumiNotification notification : list) {
			if (!notification.user.equals (compareTo.user)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Chooses title, text and expanded style by source, with a separate branch for LIKE, one for
	 * COMMENT and a default for everything else. The large icon and content intent both need
	 * network calls, so building can block.
	 */
	private Notification buildSingleNotification(LumiApi api, LumiNotification.CommentNotification notification, List<User> follows) {
		String contentTitle;
		String contextText;
		NotificationCompat.Style style;
		Bitmap largeIcon = fetchStoryImage(api, notification);
		// A followed sender or a FOLLOWING source routes the tap to SocialActivity instead of
		// MainActivity.
		boolean isFriendNotification = follows.contains(notification.user) || notification.source == LumiNotification.CommentNotification.Source.FOLLOWING;

		switch (notification.source) {
			case LIKE:
				contentTitle = notification.user.name;
				contextText = getString(R.string.notification_comment_following, notification.comment);
				style = new NotificationCompat.InboxStyle()
						.addLine(Html.fromHtml(getString(R.string.notification_comment_following_mine, notification.comment)))
						.addLine(getString(R.string.notification_comment_following_other, notification.pageTitle));
				break;
			case COMMENT:
				contentTitle = getString(R.string.notification_comment_mine, notification.pageTitle);
				contextText = getString(R.string.notification_comment_mine_actor, notification.user.name);
				style = new NotificationCompat.BigTextStyle()
						.bigText(Html.fromHtml(getString(R.string.notification_comment_mine_other, notification.user.name, notification.comment)));
				break;
			default:
				contentTitle = notification.user.name;
				contextText = getString(R.string.notification_comment_other, notification.pageTitle);
				style = new NotificationCompat.InboxStyle()
						.addLine(Html.fromHtml(getString(R.string.notification_comment_other_actor, notification.pageTitle)))
						.addLine(notification.comment);
				break;
		}

		return createNotificationBuilder(notification.date)
				.setLargeIcon(largeIcon)
				.setContentTitle(contentTitle)
				.setContentText(contextText)
				.setContentIntent(createContentIntent(api, notification, isFriendNotification))
				.setStyle(style)
				.build();
	}

	private Notification buildGroupedNotification(LumiApi api, List<LumiNotification.CommentNotification> list, List<User> follows) {
		LumiNotification.CommentNotification primary = list.get(0);
		boolean isFriendNotification = follows.contains(primary.user) || primary.source == LumiNotification.CommentNotification.Source.FOLLOWING;
		// Shows at most three lines. Example: five items give three lines and a summary reporting
		// 2 more.
		int maxInboxUpdates = Math.min(3, list.size());
		NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
		for (LumiNotification.CommentNotification notification : list.subList(0, maxInboxUpdates)) {
			Spanned text = Html.fromHtml(getString(R.string.notification_comment_other_actor, notification.pageTitle));
			style.addLine(text);
		}
		int remaining = list.size() - maxInboxUpdates;
		if (remaining > 0) {
			style.setSummaryText(getString(R.string.notification_comment_inbox_more, remaining));
		}
		// The first item supplies the date, avatar, title and tap target for the whole group.
		return createNotificationBuilder(primary.date)
				.setLargeIcon(NotificationUtils.getScaledAvatarBitmap(api, this, list.get(0).user.id))
				.setContentTitle(list.get(0).user.name)
				.setContentText(getString(R.string.notification_comment, list.size()))
				.setContentIntent(createContentIntent(api, list.get (0), isFriendNotification))
				.setStyle(style)
				.build();
	}

	/**
	 * Mixed senders get no large icon, and the tap always goes to MainActivity via the default
	 * intent.
	 */
	private Notification buildSummaryNotification(LumiApi api, List<LumiNotification.CommentNotification> list) {
		NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
		int maxInboxUpdates = Math.min(3, list.size());
		for (LumiNotification.CommentNotification notification : list.subList(0, maxInboxUpdates)) {
			Spanned text = Html.fromHtml(getString(R.string.notification_comment_group, notification.pageTitle));
			style.addLine(text);
		}
		int remaining = list.size() - maxInboxUpdates;
		if (remaining > 0) {
			style.setSummaryText(getString(R.string.notification_comment_inbox_more, remaining));
		}
		return createNotificationBuilder(list.get(0).date)
				.setContentTitle(getString(R.string.notification_comment, list.size()))
				.setContentIntent(createDefaultContentIntent(api, list.get (0)))
				.setStyle(style)
				.build();
	}

	// Uses the sender's avatar, falling back to the story image
	private Bitmap fetchStoryImage(LumiApi api, LumiNotification.CommentNotification notification) {
		Bitmap largeIcon = NotificationUtils.getScaledAvatarBitmap(api, this, notification.user.id);
		// The story image is requested only when no avatar bitmap came back and a URL exists. A
		// failed load leaves the icon null.
		if (largeIcon == null && notification.pageImageUrl != null) {
			RequestFuture<Bitmap> imageFuture = RequestFuture.newFuture();
			api.loadImage(notification.pageImageUrl, imageFuture, imageFuture);
			try {
				// This get has no timeout.
				largeIcon = imageFuture.get();
			}
			catch (InterruptedException | ExecutionException e) {
				Log.w("SyncNotificationService", "Cannot fetch story image.", e);
			}
		}
		return largeIcon;
	}

	private PendingIntent createDefaultContentIntent(LumiApi api, LumiNotification.CommentNotification notification) {
		return createContentIntent(api, notification, false);
	}

	/**
	 * Blocks up to 30 seconds loading the story. If it fails, the notification gets a null content
	 * intent, so tapping it opens nothing.
	 */
	private PendingIntent createContentIntent(LumiApi api, LumiNotification.CommentNotification notification, boolean isFriendNotification) {
		PendingIntent contentIntent;
		Bundle args = new Bundle();
		Brick story = fetchBrick(api, notification.pageId);
		if (story == null) {
			// Fail safe
			contentIntent = null;
		}
		else {
			// The story is wrapped in a Bundle under "brick", and that Bundle is itself stored
			// under the extra "brick". The opened activity has to unwrap both levels.
			args.putParcelable("brick", story);
			Intent openApp;
			if (isFriendNotification) {
				openApp = new Intent(this, SocialActivity.class);
				openApp.setAction("done.lumi.activity.swipe.SocialActivity.OPEN_COMMENT_NOTIFICATION");
			}
			else {
				openApp = new Intent(this, MainActivity.class);
				openApp.setAction("done.lumi.activity.swipe.MainActivity.ACTION_OPEN_COMMENT_NOTIFICATION");
			}
			openApp.putExtra("brick", args);
			// With request code 0 and FLAG_UPDATE_CURRENT, a PendingIntent for the same activity
			// and action is reused and its extras replaced by the newest story.
			contentIntent = PendingIntent.getActivity(this, 0, openApp, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return contentIntent;
	}

	/**
	 * Returns null on interruption, timeout or a failed request.
	 */
	private Brick fetchBrick(LumiApi api, String id) {
		Brick b;
		RequestFuture<Brick> future = RequestFuture.newFuture();
		api.getBrick(id, future, future);
		try {
			b = future.get(30, TimeUnit.SECONDS);
		}
		catch (InterruptedException | TimeoutException | ExecutionException e) {
			Log.e("SyncNotificationService", "Failed to get a notification brick.");
			b = null;
		}
		return b;
	}

	/**
	 * Shared base for all three layouts. Auto-cancel removes the notification on tap. The delete
	 * intent broadcasts the notification's date to SyncNotificationReceiver when the user
	 * dismisses it.
	 */
	private NotificationCompat.Builder createNotificationBuilder(Date notificationDate) {
		long notificationDateNow = System.currentTimeMillis();
		Intent notificationData = new Intent(this, SyncNotificationReceiver.class);
		// Date is Serializable, so it travels as a serializable extra.
		notificationData.putExtra("last_notification_date", notificationDate);
		notificationData.setAction("done.lumi.CommentNotificationDismissed");
		// Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the date
		// held by the shared dismiss PendingIntent.
		PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, notificationData, PendingIntent.FLAG_UPDATE_CURRENT);
		return new NotificationCompat.Builder(this)
				.setColor(Resources.getColor(this, R.color.primary))
				.setSmallIcon(R.drawable.ic_notification)
				.setCategory(Notification.CATEGORY_SOCIAL)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setAutoCancel(true)
				.setWhen(notificationDateNow)
				.setDeleteIntent(deleteIntent)
				.setPriority(Notification.PRIORITY_DEFAULT);
	}

}
