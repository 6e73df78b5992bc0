/*
 * Helpers for building notifications: they fetch the system NotificationManager, wrap an activity
 * intent and its parent back stack in a PendingIntent, and load a user's avatar through the API as
 * a circular bitmap. Each PendingIntent takes a fresh request code from a shared counter. Avatar
 * loading blocks the calling thread for up to 30 seconds, and any failure gives null.
 */
package done.lumi.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;

import done.lumi.api.LumiApi;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.AvatarRequest;
import done.lumi.layout.LayoutUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NotificationUtils {
    /**
     * Read and changed only through the synchronized nextRequestCode; after Integer.MAX_VALUE
     * calls it wraps to negative values.
     */
    private static volatile int requestCodeCounter = 0;

    public static NotificationManager getNotificationManager(Context context) {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public static PendingIntent createActivityPendingIntent(
            final Context context, final Class<?> activityClass, final Intent intent) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // Builds the back stack from the parent activities declared for activityClass, so Back
        // from the opened screen goes to its parent.
        taskStackBuilder.addParentStack(activityClass);
        taskStackBuilder.addNextIntent(intent);
        return taskStackBuilder.getPendingIntent(
                nextRequestCode(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Synchronized because ++ on a volatile field is not atomic, and two concurrent callers could
     * otherwise get the same code.
     */
    private static synchronized int nextRequestCode() {
        return requestCodeCounter++;
    }

    public static Bitmap getScaledAvatarBitmap(final LumiApi api, final Context context,
                                               final int userId) {
        Bitmap bitmap = fetchAvatarBitmap(api, userId);
        if (bitmap == null) {
            return null;
        } else {
            // Converts 48dp to pixels, so a density of 2.0 gives 96 px; the cast truncates any
            // fraction.
            int avatarSize = (int) LayoutUtils.dipToPixels(context, 48.0F);
            return ImageUtils.createCircularBitmap(bitmap, avatarSize);
        }
    }

    private static Bitmap fetchAvatarBitmap(final LumiApi api, final int userId) {
        final RequestFuture<AvatarRequest.AvatarResult> future = RequestFuture.newFuture();
        // The future is both the success and the error listener, so a failed request makes get
        // throw ExecutionException.
        api.getUserAvatar(UserRef.ofId(userId), future, future);
        try {
            final int timeoutSeconds = 30;
            return future.get(timeoutSeconds, TimeUnit.SECONDS).bitmap;
        } catch (InterruptedException e) {
            Log.e("NotificationUtils", "API request was interrupted.", e);
            return null;
        } catch (ExecutionException e) {
            // A failed avatar request yields no bitmap.
            return null;
        } catch (TimeoutException e) {
            Log.e("NotificationUtils", "Couldn't fetch user avatar for user " + userId, e);
            return null;
        }
    }
}
