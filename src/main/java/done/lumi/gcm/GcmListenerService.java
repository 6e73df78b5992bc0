/*
 * Receives push messages and runs them through a chain of checks before dispatching them to
 * handlers. A message needs "user_id" and "action", a Lumi account on the device, and a numeric
 * user ID. A blocking profile request must then confirm that the ID belongs to the signed-in user.
 * Every handler whose matchesAction accepts the action then runs with the shared API instance and
 * the raw bundle. Analytics events on the secondary tracker mark receipt, validation, failed
 * lookups, handling, and server-side deletions.
 */
package done.lumi.gcm;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.api.LumiApi;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.auth.LumiAuth;
import done.lumi.gcm.handler.CheckJoinersHandler;
import done.lumi.gcm.handler.FollowedHandler;
import done.lumi.gcm.handler.GcmHandler;
import done.lumi.gcm.handler.SyncNotificationsHandler;
import done.lumi.gcm.handler.TwitterDeauthHandler;
import done.lumi.gcm.handler.UrlShareCompleteHandler;
import done.lumi.gcm.handler.UrlShareFailedHandler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    /**
     * Builds fresh handler instances per message, so no handler state carries between messages;
     * array order is the order matching handlers run.
     */
    private GcmHandler[] getHandlers() {
        return new GcmHandler[] {
                new FollowedHandler(),
                new CheckJoinersHandler(),
                new UrlShareCompleteHandler(),
                new UrlShareFailedHandler(),
                new TwitterDeauthHandler(),
                new SyncNotificationsHandler()
        };
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        final Tracker tracker = LumiApplication.getInstance().getSecondaryTracker();
        Analytics.eventTracker(tracker, Category.Notifications, Action.NotificationGcmMessageReceived).send();

        final String userId = data.getString("user_id");
        final String action = data.getString("action");
        // Both values are strings in the bundle; if either is absent, nothing further is tracked
        // or requested.
        if (action == null || userId == null) {
            Log.w("GCMListener", "Received a GCM message with missing action or user ID.");
            return;
        }

        final boolean hasAccount = LumiAuth.hasAccount(this);
        if (!hasAccount) {
            Log.w("GCMListener", "Received GCM message but there's no Lumi account.");
            return;
        }

        final LumiApi api = LumiApplication.getInstance().createApi();
        final int userIdInt;
        // "42" gives 42, while a non-numeric or out-of-int-range value throws and ends processing.
        try {
            userIdInt = Integer.parseInt(userId);
        } catch (NumberFormatException ex) {
            Log.w("GCMListener", "Unable to parse user ID.");
            return;
        }

        // Sent only after action, user ID, account and numeric parse have all passed; the action
        // is the event label.
        Analytics.eventTracker(tracker, Category.Notifications, Action.NotificationValidGcmMessageReceived, action).send();

        final boolean isRecipientUser;
        // Blocks this thread for up to 30 seconds. Any failure sends an event labelled with the
        // action and exception text, such as "followed java.util.concurrent.TimeoutException".
        try {
            isRecipientUser = isRecipientUser(api, userIdInt);
        } catch (InterruptedException | ExecutionException | TimeoutException ex) {
            Log.e("GCMListener", "API request failed.", ex);
            final String label = action + ' ' + ex.toString();
            Analytics.eventTracker(tracker, Category.Notifications, Action.NotificationFailedToGetUserId, label).send();
            return;
        }

        // Messages addressed to a different user ID are dropped without reaching any handler.
        if (!isRecipientUser) {
            Log.w("GCMListener", "Received message for another user. Did you delete and recreate the Lumi account? Clean the data in that case (recipient was " + userIdInt + ")");
            return;
        }

        boolean handled = false;
        // The loop does not stop at the first match, so every handler whose matchesAction returns
        // true runs for the same message.
        for (GcmHandler handler : getHandlers()) {
            if (handler.matchesAction(action)) {
                handler.handle(this, api, data);
                handled = true;
            }
        }

        // A message counts as handled if at least one handler matched, even if that handler
        // returned early.
        if (!handled) {
            Log.e("GCMListener", "Failed to handle message from " + from + ": " + data.toString());
        } else {
            Analytics.eventTracker(tracker, Category.Notifications, Action.NotificationGcmMessageHandled, action).send();
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.d("GCMListener", "Messages have exceeded storage limits and been deleted on the server.");
        final Tracker tracker = LumiApplication.getInstance().getSecondaryTracker();
        Analytics.eventTracker(tracker, Category.Notifications, Action.NotificationMessagesDeleted).send();
    }

    /**
     * The same RequestFuture serves as success and error listener, so get returns the profile or
     * throws ExecutionException wrapping the request error.
     */
    private boolean isRecipientUser(LumiApi api, int userId) throws InterruptedException, ExecutionException, TimeoutException {
        final RequestFuture<ProfileRequest.ProfileResult> prof = RequestFuture.newFuture();
        api.getUserProfile(UserRef.ME, prof, prof);
        return prof.get(30, TimeUnit.SECONDS).id == userId;
    }
}
