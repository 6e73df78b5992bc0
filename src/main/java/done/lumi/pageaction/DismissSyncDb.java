/*
 * Stores dismissed pages in a per-suffix SQLite table keyed by page id, and asks for a dismiss
 * sync after each insert attempt. Inserts, deletes and the close run on one single-thread
 * executor, so they execute in the order they were submitted. isDismissed instead reads on the
 * caller's thread. The nested SyncDB helper creates the table at schema version 3 and migrates
 * older files step by step. closeAsync must be the last call, because it nulls the executor that
 * every async method submits to.
 */
package done.lumi.pageaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DismissSyncDb {
    /**
     * Projection for isDismissed, which only counts the matching rows.
     */
    private final static String[] columns = {
            "pageId",
            "timestamp",
            "timeline_type",
            "source",
            "experiment",
            "duration",
    };
    private ExecutorService executor;
    private SQLiteDatabase database;
    private SyncDB syncDb;
    private String suffix;
    private DismissListener dismissListener = null;

    public DismissSyncDb(Context context, String suffix) {
        this.suffix = suffix;
        executor = Executors.newSingleThreadExecutor();

        syncDb = new SyncDB(context, getDatabaseName());
        // Opening a writable database here, on the constructor's thread, is what runs
        // SyncDB.onCreate or onUpgrade when needed.
        database = syncDb.getWritableDatabase();
    }

    public Future closeAsync() {
        // The close is queued behind any pending writes; shutdown lets those finish and refuses
        // new tasks.
        Future f = executor.submit(this::closeDatabase);
        executor.shutdown();
        executor = null;
        return f;
    }

    /* Called from closeAsync */
    final void closeDatabase() {
        // The null check makes a second close do nothing.
        if (syncDb != null) {
            syncDb.close();
            database = null;
            syncDb = null;
        }
    }

    public String getSuffix() {
        return suffix;
    }

    public static String databaseNameFor(String suffix) {
        // Example: suffix "abc" gives "lumiDismissSyncDB-abc", which the constructor passes to
        // SyncDB as the database file name.
        return "lumiDismissSyncDB-" + suffix;
    }

    public String getDatabaseName() {
        return databaseNameFor(suffix);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public Future<Boolean> insertAsync(Brick page, TimelineType timelineType, Integer duration, long timestamp) {
        return executor.submit(() -> insertDismissed(page, timestamp, timelineType, duration));
    }

    private Boolean insertDismissed(Brick page, long timestamp, TimelineType timelineType, Integer duration) {
        ContentValues values = new ContentValues();
        values.put("pageId", page.getId());
        values.put("timestamp", timestamp);
        // A null timeline type is stored as SQL NULL.
        values.put("timeline_type", timelineType != null ? timelineType.type : null);

        values.put("source", page.getSource());
        values.put("experiment", page.getOrigin());
        values.put("duration", duration);

        // With CONFLICT_REPLACE, dismissing a page id that is already stored replaces its row, so
        // the row holds the latest timestamp and details. Only a failed insert returns -1.
        long result = database.insertWithOnConflict("dismissed", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // The sync is requested whether or not the insert succeeded.
        DismissSyncAdapter.requestDismissSync();
        if (result != -1) {
            if (dismissListener != null) {
                // The listener runs on the executor thread, not the caller's.
                dismissListener.onDismissed(page);
            }

            return true;
        } else {
            Log.e("DismissSyncDb", "Error on inserting into database.");
            return false;
        }
    }

    public boolean isDismissed(Brick page) {
        // This runs on the caller's thread, so an insert still waiting in the executor queue is
        // not yet visible here.
        Cursor cursor = database.query("dismissed", columns, "pageId=?", new String[]{page.getId()}, null, null, null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    final Integer deleteDismissed(Brick page) {
        // Returns the number of rows deleted, which is 0 or 1 because pageId is the primary key.
        return database.delete("dismissed", "pageId=?", new String[]{page.getId()});
    }

    public Future removeDismissedAsync(Brick page) {
        return executor.submit(() -> deleteDismissed(page));
    }

    public interface DismissListener {
        void onDismissed(Brick page);
    }

    static class SyncDB extends SQLiteOpenHelper {
        public SyncDB(Context context, String suffix) {
            // Version 3 must match the schema in onCreate and the last upgrade step.
            super(context, suffix, null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("DismissSyncDb.SyncDB", "Creating SQLite DB.");
            db.execSQL("CREATE TABLE dismissed (pageId TEXT PRIMARY KEY UNIQUE, timestamp INTEGER," +
                    "timeline_type TEXT, source TEXT, experiment TEXT, duration INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("DismissSyncDb.SyncDB", "Upgrade required, from " + oldVersion + " to " + newVersion);
            // The steps chain: a version 1 file gets the version 2 column, then resetting
            // oldVersion lets the next check add the version 3 columns.
            if (oldVersion == 1 && newVersion > 1) {
                upgradeToV2(db);
                oldVersion = 2;
            }
            if (oldVersion == 2 && newVersion > 2) {
                upgradeToV3(db);
            }
        }

        private void upgradeToV2(SQLiteDatabase db) {
            Log.d("DismissSyncDb.SyncDB", "Upgrading from 1 to 2.");
            db.execSQL("ALTER TABLE dismissed ADD timeline_type TEXT");
        }

        private void upgradeToV3(SQLiteDatabase db) {
            Log.d("DismissSyncDb.SyncDB", "Upgrading from 2 to 3.");
            db.execSQL("ALTER TABLE dismissed ADD COLUMN source TEXT");
            db.execSQL("ALTER TABLE dismissed ADD COLUMN experiment TEXT");
            db.execSQL("ALTER TABLE dismissed ADD COLUMN duration INTEGER");
        }
    }
}
