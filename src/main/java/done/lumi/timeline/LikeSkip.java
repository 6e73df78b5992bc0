package done.lumi.timeline;

import android.util.Log;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.api.LumiApi;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.pageaction.DismissSyncDb;
import done.lumi.pageaction.SavedSyncDb;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Likes are kept in the account's SavedSyncDb and skips in its DismissSyncDb; each change is also
 * sent to the server as a page action. A like or skip the server refuses is taken back locally
 * before onError runs.
 */
public class LikeSkip {
    private static final String TAG = "LikeSkip";

    /** @return the liked bricks of the current account, or null without an account. */
    public static SavedSyncDb getDb() {
        return LumiApplication.getInstance().getSavedSyncDb();
    }

    public static boolean isLiked(Brick brick) {
        SavedSyncDb db = getDb();
        return db != null && db.isSaved(brick);
    }

    public static boolean isSkipped(Brick brick) {
        DismissSyncDb db = LumiApplication.getInstance().getDismissSyncDb();
        return db != null && db.isDismissed(brick);
    }

    public static void like(LumiApi api, TimelineType timelineType, Brick brick, Runnable onError) {
        long now = System.currentTimeMillis();
        SavedSyncDb db = getDb();
        if (db != null) {
            db.saveBrickAsync(brick, timelineType, null, now);
        }
        api.postBrickAction(brick, "like", now, null, LikeSkip::onSent, error -> {
            Log.w(TAG, "Cannot like " + brick.getId(), error);
            if (db != null) {
                await(db.deleteBrickAsync(brick));
            }
            onError.run();
        });
    }

    public static void unlike(LumiApi api, Brick brick) {
        getDb().deleteBrickAsync(brick);
        api.postBrickAction(brick, "unlike", System.currentTimeMillis(), null, LikeSkip::onSent, LikeSkip::onError);
    }

    public static void skip(LumiApi api, TimelineType timelineType, Brick brick, Runnable onError) {
        long now = System.currentTimeMillis();
        DismissSyncDb db = LumiApplication.getInstance().getDismissSyncDb();
        if (db != null) {
            db.insertAsync(brick, timelineType, null, now);
        }
        api.postBrickAction(brick, "skip", now, null, LikeSkip::onSent, error -> {
            Log.w(TAG, "Cannot skip " + brick.getId(), error);
            if (db != null) {
                await(db.removeDismissedAsync(brick));
            }
            onError.run();
        });
    }

    public static void unskip(Brick brick) {
        LumiApplication app = LumiApplication.getInstance();
        DismissSyncDb db = app.getDismissSyncDb();
        if (db != null) {
            db.removeDismissedAsync(brick);
        }
        app.createApi().postBrickAction(brick, "unskip", System.currentTimeMillis(), null, LikeSkip::onSent, LikeSkip::onError);
    }

    static void onSent(Boolean success) {
    }

    static void onError(VolleyError error) {
        Log.w(TAG, "Cannot send page action.", error);
    }

    /** Waits for a queued db change, so the state read right after it is the new one. */
    private static void await(Future future) {
        try {
            future.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.w(TAG, "Db change failed.", e);
        }
    }
}
