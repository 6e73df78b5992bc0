/*
 * Keeps a per-account SQLite table of saved bricks, flattening each Brick into one row on save and
 * rebuilding a Brick from a row on load. Writes, deletes, trimming and closing are queued on one
 * background thread through the Async methods, while loadBricks, isSaved and getEntryCount query
 * the same open database directly on the calling thread. The nested SyncDB helper creates or
 * migrates the schema when the constructor opens the database. Every save asks SavedSyncAdapter to
 * schedule a sync. closeAsync must be the last call, since it shuts down and clears the executor
 * that the other Async methods submit to.
 */
package done.lumi.pageaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Site;
import done.lumi.api.data.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedSyncDb {
    /**
     * Projection for loadBricks; it must list every column that cursorToBrick looks up by name,
     * because getColumnIndex returns -1 for a column left out.
     */
    private static final String[] savedColumns = {"identifier", "timeline_type", "source", "experiment", "duration", "timestamp", "date_recommended", "site", "site_name", "url", "amp_url", "page_page_url", "topics_json", "title", "extract", "body_html", "image_url", "header_image_is_in_body_html", "video_image_url", "video_url", "is_trending"};
    /**
     * Projection for isSaved, which only needs to know whether a row exists.
     */
    public static final String[] identifierColumns = {"identifier"};
    public static final String[] summaryColumns = {"identifier", "timeline_type", "source", "experiment", "duration", "timestamp"};

    /**
     * Called on the executor thread after each successful insert, not on the thread that asked for
     * the save.
     */
    public interface SaveListener {
        void onBrickSaved();
    }

    /**
     * Opens the named database at schema version 5; the framework calls onCreate for a new file
     * and onUpgrade when the stored version is lower.
     */
    static class SyncDB extends SQLiteOpenHelper {
        public SyncDB(Context context, String databaseName) {
            super(context, databaseName, null, 5);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            Log.d("SavedSyncDb.SyncDB", "Creating SQLite DB.");
            // Must yield the same set of columns the upgrade chain from version 1 ends with, since
            // fresh and upgraded installs are read by the same queries.
            sqLiteDatabase.execSQL("CREATE TABLE saved (identifier TEXT PRIMARY KEY UNIQUE, timestamp INTEGER NOT NULL, timeline_type TEXT, source TEXT, experiment TEXT, duration INTEGER, date_recommended TEXT NOT NULL, site TEXT NOT NULL, site_name TEXT, url TEXT NOT NULL, amp_url TEXT, page_page_url TEXT NOT NULL, topics_json TEXT NOT NULL, title TEXT NOT NULL, extract TEXT NOT NULL, body_html TEXT NOT NULL, image_url TEXT, header_image_is_in_body_html INTEGER NOT NULL, video_image_url TEXT, video_url TEXT, is_trending INTEGER NOT NULL);");
            // Backs the ORDER BY timestamp used for paging and trimming.
            sqLiteDatabase.execSQL("CREATE INDEX timestamp_idx ON saved(timestamp);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            Log.d("SavedSyncDb.SyncDB", "Upgrade required, from " + oldVersion + " to " + newVersion);
            // Each step sets oldVersion to the version it produced so the next check fires: a
            // version 1 database runs all four steps in order, while a version 3 database runs
            // only the steps to 4 and 5.
            if (oldVersion == 1 && newVersion > 1) {
                upgradeToVersion2(sqLiteDatabase);
                oldVersion = 2;
            }
            if (oldVersion == 2 && newVersion > 2) {
                upgradeToVersion3(sqLiteDatabase);
                oldVersion = 3;
            }
            if (oldVersion == 3 && newVersion > 3) {
                upgradeToVersion4(sqLiteDatabase);
                oldVersion = 4;
            }
            if (oldVersion == 4 && newVersion > 4) {
                upgradeToVersion5(sqLiteDatabase);
            }
        }

        private void upgradeToVersion2(SQLiteDatabase db) {
            Log.i("SavedSyncDb.SyncDB", "Upgrading from 1 to 2 (by dropping and recreating the table).");
            // Dropping the table discards every row saved under version 1; nothing is carried
            // over.
            db.execSQL("DROP TABLE saved");
            db.execSQL("CREATE TABLE saved (identifier TEXT PRIMARY KEY UNIQUE, timestamp INTEGER NOT NULL, timeline_type TEXT, date_recommended TEXT NOT NULL, site TEXT NOT NULL, url TEXT NOT NULL, page_page_url TEXT NOT NULL, topics_json TEXT NOT NULL, title TEXT NOT NULL, extract TEXT NOT NULL, body_html TEXT NOT NULL, image_url TEXT, header_image_is_in_body_html INTEGER NOT NULL, video_image_url TEXT, video_url TEXT, is_trending INTEGER NOT NULL);");
        }

        private void upgradeToVersion3(SQLiteDatabase db) {
            Log.i("SavedSyncDb.SyncDB", "Upgrading from 2 to 3.");
            // Columns added by ALTER TABLE are null in existing rows, so migrated rows have no
            // source, experiment or duration apart from the trending backfill below.
            db.execSQL("ALTER TABLE saved ADD COLUMN source TEXT");
            db.execSQL("ALTER TABLE saved ADD COLUMN experiment TEXT");
            db.execSQL("ALTER TABLE saved ADD COLUMN duration INTEGER");
            // Rows flagged trending get source 'trending', so source agrees with is_trending for
            // migrated data.
            db.execSQL("UPDATE saved SET source='trending' WHERE is_trending > 0");
        }

        private void upgradeToVersion4(SQLiteDatabase db) {
            Log.i("SavedSyncDb.SyncDB", "Upgrading from 3 to 4.");
            db.execSQL("ALTER TABLE saved ADD COLUMN site_name TEXT");
        }

        private void upgradeToVersion5(SQLiteDatabase db) {
            Log.i("SavedSyncDb.SyncDB", "Upgrading from 4 to 5.");
            db.execSQL("ALTER TABLE saved ADD COLUMN amp_url TEXT");
        }
    }

    private SaveListener saveListener;
    private ExecutorService executor;

    private SyncDB syncDb;
    private SQLiteDatabase database;
    private String accountId;

    /**
     * getWritableDatabase runs on the constructing thread and triggers onCreate or onUpgrade
     * there, so construction can block while the schema is built or migrated.
     */
    public SavedSyncDb(Context context, String accountId) {
        this.accountId = accountId;
        // A single thread means queued inserts, deletes and trims run strictly in submission order
        // and never overlap.
        executor = Executors.newSingleThreadExecutor();
        syncDb = new SyncDB(context, getDatabaseName());
        database = syncDb.getWritableDatabase();
    }

    public Future closeAsync() {
        // shutdown still lets tasks already queued finish, so the close runs after every earlier
        // save or delete; the returned Future completes once the database is closed.
        Future closed = executor.submit(() -> closeDatabase());
        executor.shutdown();
        executor = null;

        return closed;
    }

    /**
     * Later calls do nothing, because the first call clears syncDb.
     */
    final void closeDatabase() {
        if (syncDb != null) {
            syncDb.close();
            syncDb = null;
            database = null;
        }
    }

    public String getAccountId() {
        return accountId;
    }

    public void setSaveListener(SaveListener listener) {
        saveListener = listener;
    }

    public Future<Boolean> saveBrickAsync(Brick brick, TimelineType timelineType, Integer duration, long timestamp) {
        return executor.submit(() -> insertBrick(brick, timelineType, duration, timestamp));
    }

    final Boolean insertBrick(Brick brick, TimelineType timelineType, Integer duration, long timestamp) {
        Site site = brick.getSite();
        // ContentValues stores the Boolean flags below as integers 1 and 0, which cursorToBrick
        // reads back with getInt > 0.
        ContentValues values = new ContentValues();
        values.put("identifier", brick.getId());
        // A null timelineType leaves the column null, which the schema allows.
        values.put("timeline_type", timelineType != null ? timelineType.type : null);
        values.put("source", brick.getSource());
        values.put("experiment", brick.getOrigin());
        values.put("duration", duration);
        // timestamp, not date_recommended, is the value that ordering, paging and trimming use.
        values.put("timestamp", timestamp);
        values.put("date_recommended", brick.getDateRecommended());
        values.put("site", site.getUrl());
        values.put("site_name", site.getName());
        values.put("url", brick.getUrl());
        values.put("amp_url", brick.getAmpUrl());
        values.put("page_page_url", brick.getLumiUrl());
        values.put("topics_json", topicsToJson(brick.getVisibleTopics()));
        values.put("title", brick.getTitle());
        values.put("extract", brick.getExtract());
        values.put("body_html", brick.getBodyHtml());
        values.put("image_url", brick.getImageUrl());
        values.put("header_image_is_in_body_html", brick.hasInBodyImage());
        values.put("video_image_url", brick.getVideoImageUrl());
        values.put("video_url", brick.getVideoUrl());
        values.put("is_trending", brick.isTrending());

        // CONFLICT_REPLACE replaces any row with the same identifier, so saving a brick again
        // overwrites it and moves it to the new timestamp instead of failing; the call returns -1
        // only on error.
        long id = database.insertWithOnConflict("saved", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // A sync is requested whether or not the insert succeeded.
        SavedSyncAdapter.requestSavedSync();
        if (id != -1) {
            if (saveListener != null) {
                saveListener.onBrickSaved();
            }
            return true;
        } else {
            Log.e("SavedSyncDb", "Error on inserting into database.");
            return false;
        }
    }

    /**
     * One database file per account: account id abc gives lumiSavedSyncDB-abc.
     */
    public static String databaseNameFor(String accountId) {
        return "lumiSavedSyncDB-" + accountId;
    }

    public String getDatabaseName() {
        return databaseNameFor(accountId);
    }

    /**
     * Returns up to limit bricks, newest first; a given startOffset must be a decimal timestamp,
     * and only rows strictly older than it are returned. A non-numeric startOffset throws
     * NumberFormatException.
     */
    public List<Brick> loadBricks(int limit, String startOffset) {
        String selection = null;
        String[] selectionArgs = null;
        if (startOffset != null) {
            long timestamp = Long.parseLong(startOffset);
            selection = "timestamp < ?";
            selectionArgs = new String[]{String.valueOf(timestamp)};
        }
        // The limit travels inside the orderBy text: limit 20 yields timestamp DESC LIMIT 20.
        String orderBy = "timestamp DESC LIMIT " + limit;
        Cursor cursor = database.query("saved", SavedSyncDb.savedColumns, selection, selectionArgs, null, null, orderBy);
        ArrayList<Brick> bricks = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                bricks.add(cursorToBrick(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return bricks;
    }

    /**
     * Looks up by primary key on the caller's thread, so saves still waiting on the executor are
     * not yet visible.
     */
    public boolean isSaved(Brick brick) {
        Cursor cursor = database.query("saved", identifierColumns, "identifier=?", new String[]{brick.getId()}, null, null, null);
        boolean isSaved = cursor.getCount() > 0;
        cursor.close();
        return isSaved;
    }

    public Future keepLatestAsync(int lastValidIndex) {
        return executor.submit(() -> keepLatest(lastValidIndex));
    }

    // Deletes all but the newest entries, then compacts the database file.
    final void keepLatest(int lastValidIndex) {
        // lastValidIndex is the number of rows kept: with 100 rows and lastValidIndex 30, the 30
        // newest by timestamp remain and 70 are deleted.
        String cleanUp = "DELETE FROM saved WHERE identifier NOT IN (SELECT identifier FROM saved ORDER BY timestamp DESC LIMIT " + lastValidIndex + ")";
        database.execSQL(cleanUp);
        // VACUUM rewrites the file so the space freed by the delete is released.
        database.execSQL("VACUUM");
    }

    final Integer deleteBrick(Brick brick) {
        // Returns the number of rows removed, 0 or 1, since identifier is the primary key.
        return database.delete("saved", "identifier=?", new String[]{brick.getId()});
    }

    public Future deleteBrickAsync(Brick brick) {
        return executor.submit(() -> deleteBrick(brick));
    }

    public long getEntryCount() {
        return DatabaseUtils.queryNumEntries(database, "saved");
    }

    /**
     * Rebuilds a Brick from a row fetched with savedColumns; some stored columns, such as duration
     * and timeline_type, are not copied back onto the Brick.
     */
    private Brick cursorToBrick(Cursor cursor) {
        Brick brick = new Brick();
        brick.setId(cursor.getString(cursor.getColumnIndex("identifier")));
        brick.setSource(cursor.getString(cursor.getColumnIndex("source")));
        brick.setOrigin(cursor.getString(cursor.getColumnIndex("experiment")));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        // dateRecommended is rebuilt from the timestamp padded to 20 digits: 1234 becomes
        // 00000000000000001234, which Long.parseLong turns back into 1234, so the value can serve
        // as a loadBricks startOffset.
        brick.setDateRecommended(String.format(Locale.US, "%020d", timestamp));
        brick.setSite(new Site(cursor.getString(cursor.getColumnIndex("site")), cursor.getString(cursor.getColumnIndex("site_name"))));
        brick.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        brick.setAmpUrl(cursor.getString(cursor.getColumnIndex("amp_url")));
        brick.setLumiUrl(cursor.getString(cursor.getColumnIndex("page_page_url")));
        brick.setTopics(jsonToTopics(cursor.getString(cursor.getColumnIndex("topics_json"))));
        brick.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        brick.setExtract(cursor.getString(cursor.getColumnIndex("extract")));
        brick.setBodyHtml(cursor.getString(cursor.getColumnIndex("body_html")));
        brick.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
        brick.setInBodyHtml(cursor.getInt(cursor.getColumnIndex("header_image_is_in_body_html")) > 0);
        brick.setVideoImageUrl(cursor.getString(cursor.getColumnIndex("video_image_url")));
        brick.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));

        return brick;
    }

    /**
     * Builds a JSON array of objects with unique_name and display_name; an empty list gives [] so
     * the NOT NULL column still gets a value, and on JSONException the array built so far is
     * returned.
     */
    private String topicsToJson(List<Topic> topics) {
        JSONArray arrayList = new JSONArray();
        try {
            for (Topic topic : topics) {
                JSONObject object = new JSONObject();
                object.put("unique_name", topic.getKey());
                object.put("display_name", topic.getDisplayName());
                arrayList.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList.toString();
    }

    private List<Topic> jsonToTopics(String objectString) {
        List<Topic> topics;
        try {
            // One malformed entry or missing key discards the whole list and yields an empty one,
            // not a partial result.
            JSONArray array = new JSONArray(objectString);
            topics = new ArrayList<Topic>(array.length());
            for (int i = 0; i < array.length(); ++i) {
                JSONObject topicObject = array.getJSONObject(i);
                String key = topicObject.getString("unique_name");
                String name = topicObject.getString("display_name");
                topics.add(new Topic(key, name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            topics = new ArrayList<Topic>();
        }

        return topics;
    }
}
