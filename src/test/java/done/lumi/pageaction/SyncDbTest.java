/*
 * Robolectric tests that run SavedSyncDb and DismissSyncDb against real SQLite files named by
 * account. Pages are built from JSON by brick, written through the async methods, and read back
 * through the synchronous load and lookup methods. Each write's future is awaited with get()
 * before the next step, so the reads see every earlier write.
 */
package done.lumi.pageaction;

import static done.lumi.BrickListMergerTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved and dismissed page stores on real SQLite. */
@RunWith(RobolectricTestRunner.class)
public class SyncDbTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static Brick brick(String id) throws Exception {
        // Writes the JSON with single quotes and swaps them for double quotes before parsing; the
        // id goes into id, url, lumiUrl and title so each id gives a distinct page.
        return Brick.fromJson(new JSONObject(("{'id':'" + id + "','dateRecommended':'20240115093000','site':'www.example.com',"
                + "'siteName':'Example','url':'https://www.example.com/" + id + "','lumiUrl':'https://site-one.example/p/" + id + "',"
                + "'title':'Title " + id + "','extract':'Extract','bodyHtml':'<p>Body</p>',"
                + "'topics':[{'uniqueName':'travel','displayName':'Travel'}],'videos':[],'images':[]}").replace('\'', '"')), null);
    }

    @Test
    public void savedPagesComeBackNewestFirstAPageAtATimeForTheirAccount() throws Exception {
        SavedSyncDb db = new SavedSyncDb(context, "ann");
        db.saveBrickAsync(brick("a"), TimelineType.Personal, null, 1000).get();
        db.saveBrickAsync(brick("b"), TimelineType.Social, null, 3000).get();
        // Saves with no timeline type but with the number 12, so a save is expected to work
        // without a type.
        db.saveBrickAsync(brick("c"), null, 12, 2000).get();
        // Saving "a" again at 4000 is expected to replace its entry rather than add one, since the
        // count below stays 3 and "a" moves to the front.
        db.saveBrickAsync(brick("a"), TimelineType.Personal, null, 4000).get();

        // Newest first by save time: a at 4000, b at 3000, c at 2000, so a page of 2 holds a and
        // b.
        List<Brick> first = db.loadBricks(2, null);

        assertEquals(Arrays.asList("a", "b"), ids(first));
        // Passing "3000" as the cursor returns only entries older than it, leaving just c.
        assertEquals(Arrays.asList("c"), ids(db.loadBricks(2, "3000")));
        assertEquals("Example", first.get(0).getSite().getName());
        assertEquals("travel", first.get(0).getVisibleTopics().get(0).getKey());
        assertTrue(db.isSaved(brick("c")));
        assertEquals(3, db.getEntryCount());
        // Each account has its own.
        assertFalse(new SavedSyncDb(context, "bob").isSaved(brick("a")));
    }

    @Test
    public void aVersionOneStoreIsUpgradedAndASavedPageKeepsItsAmpLink() throws Exception {
        // Builds a version-one file under the account's database name with only an identifier
        // column, so opening SavedSyncDb must upgrade it before the AMP URL can be stored.
        SQLiteDatabase old = context.openOrCreateDatabase(SavedSyncDb.databaseNameFor("ann"), Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE saved (identifier TEXT PRIMARY KEY UNIQUE)");
        old.setVersion(1);
        old.close();
        Brick brick = brick("a");
        brick.setAmpUrl("https://amp.example.com/a");

        SavedSyncDb db = new SavedSyncDb(context, "ann");
        db.saveBrickAsync(brick, TimelineType.Personal, null, 1000).get();

        assertEquals("https://amp.example.com/a", db.loadBricks(1, null).get(0).getAmpUrl());
    }

    @Test
    public void trimmingKeepsTheNewestAndDeletingForgetsAPage() throws Exception {
        SavedSyncDb db = new SavedSyncDb(context, "ann");
        for (int i = 0; i < 5; i++) {
            db.saveBrickAsync(brick("p" + i), TimelineType.Personal, null, 1000 + i).get();
        }

        // Saves p0 to p4 at times 1000 to 1004, keeping the newest 2 leaves p3 and p4, and
        // deleting p4 leaves only p3.
        db.keepLatestAsync(2).get();
        db.deleteBrickAsync(brick("p4")).get();

        assertEquals(Arrays.asList("p3"), ids(db.loadBricks(10, null)));
        assertFalse(db.isSaved(brick("p4")));
    }

    @Test
    public void aDismissedPageStaysDismissedUntilRemoved() throws Exception {
        DismissSyncDb db = new DismissSyncDb(context, "ann");
        db.insertAsync(brick("a"), TimelineType.Personal, null, 1000).get();
        // Dismisses the same page twice under different timelines, and the one removal below is
        // still expected to clear it.
        db.insertAsync(brick("a"), TimelineType.Site, 5, 2000).get();

        assertTrue(db.isDismissed(brick("a")));
        assertFalse(db.isDismissed(brick("b")));

        db.removeDismissedAsync(brick("a")).get();
        assertFalse(db.isDismissed(brick("a")));
    }
}
