/*
 * Runs the saved-page and dismissed-page sync adapters the way the sync manager does. runSync
 * creates a service, takes the binder it returns for the SyncAdapter action and calls startSync
 * through it. The sync context it passes counts down a latch in onFinished, so the call blocks
 * until the adapter reports. The first test stores 2001 saves and one dismissal, checks that each
 * write asked for a sync of its authority, then runs both adapters and checks that the saved table
 * is capped at 2000. The second test reads each service's sync-adapter XML from its manifest
 * metadata and checks its contentAuthority and provider.
 */
package done.lumi.pageaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Process;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.api.TimelineType;
import done.lumi.auth.LumiAuth;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/** The saved and dismissed page sync adapters, as the system's sync manager finds and runs them. */
@RunWith(RobolectricTestRunner.class)
public class PageActionSyncTest {
    /**
     * The Robolectric application, used to create the account and to query the package manager and
     * resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts a sync through the binder the service hands the sync manager, and waits for it to finish. */
    private static void runSync(Class<? extends android.app.Service> service, String authority, Account account) throws Exception {
        // One count, released by onFinished once the adapter reports the sync done.
        CountDownLatch finished = new CountDownLatch(1);
        // Heartbeats are ignored; only the finish signal matters here.
        ISyncContext syncContext = new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        };
        // The sync manager runs in the system process; adapters take syncs only from it.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The service goes through create before onBind, and it is bound with the same SyncAdapter
        // action the sync manager uses.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(service).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
        // An empty Bundle passes no extras, so this is a plain sync of the authority for the
        // account.
        adapter.startSync(syncContext, authority, account, new Bundle());
        // Fails the test rather than hanging if onFinished is not called within ten seconds.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void aRequestedSyncRunsTheAdapterAndCapsTheSavedPages() throws Exception {
        // The account the content resolver records sync requests against and the adapters are run
        // with.
        Account account = LumiAuth.createAccount(app, "ann", "token", "ghost", false).getAccount();
        SavedSyncDb db = LumiApplication.getInstance().getSavedSyncDb();
        // Only the last save's future is waited on; the count checks below rely on the earlier
        // saves being stored by then.
        Future<Boolean> last = null;
        // 2001 saves is one more than the 2000 the saved adapter keeps, so the sync has exactly
        // one page to drop.
        for (int i = 0; i < 2001; i++) {
            last = db.saveBrickAsync(SyncDbTest.brick("p" + i), TimelineType.Personal, null, i);
        }
        last.get();

        // One dismissal, waited on, gives the dismiss authority a single sync request.
        LumiApplication.getInstance().getDismissSyncDb().insertAsync(SyncDbTest.brick("d"), TimelineType.Personal, null, 1).get();
        // Each save and each dismissal asks the sync manager for a sync of its authority.
        assertEquals(2001, ShadowContentResolver.getStatus(account, "done.lumi.savedsync.provider").syncRequests);
        assertEquals(1, ShadowContentResolver.getStatus(account, "done.lumi.dismisssync.provider").syncRequests);

        // Running the dismiss adapter first shows that it leaves the saved table at 2001.
        runSync(DismissSyncService.class, "done.lumi.dismisssync.provider", account);
        assertEquals(2001, db.getEntryCount());
        runSync(SavedSyncService.class, "done.lumi.savedsync.provider", account);
        // The count is waited for rather than read once, so trimming that ends after the adapter
        // reports is still seen.
        AppStart.waitFor(() -> db.getEntryCount() == 2000);
        // p2000, saved last, is kept by the cap.
        assertTrue(db.isSaved(SyncDbTest.brick("p2000")));
    }

    @Test
    public void eachAdapterServiceIsDeclaredForItsAuthorityAndProvider() throws Exception {
        Map<String, String> authorities = new HashMap<>();
        // Limiting the query to the app's package finds only its own adapter services.
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        // GET_META_DATA is needed for serviceInfo.metaData to be filled in, and the adapter XML id
        // is read from that metadata.
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = app.getResources().getXml(info.serviceInfo.metaData.getInt("android.content.SyncAdapter"));
            // Skips the document start and any other events up to the root element, whose
            // attributes hold the adapter's settings.
            while (xml.next() != XmlResourceParser.START_TAG) {
            }
            String authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority");
            authorities.put(info.serviceInfo.name, authority);
            // Each declared authority must resolve to a content provider of the app.
            assertTrue(app.getPackageManager().resolveContentProvider(authority, 0) != null);
        }
        // The map is keyed by service class name, so each adapter is checked against its own
        // authority.
        assertEquals("done.lumi.savedsync.provider", authorities.get(SavedSyncService.class.getName()));
        assertEquals("done.lumi.dismisssync.provider", authorities.get(DismissSyncService.class.getName()));
    }
}
