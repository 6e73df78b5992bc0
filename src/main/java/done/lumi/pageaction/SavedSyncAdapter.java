/*
 * Sync adapter for saved pages whose sync run trims the saved-pages database once it holds more
 * than 2000 entries. It requests syncs through the shared base helper with its own authority.
 */
package done.lumi.pageaction;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import done.lumi.LumiApplication;

public class SavedSyncAdapter extends PageActionsSyncAdapter {
    public SavedSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public static void requestSavedSync() {
        requestSyncForAuthority("done.lumi.savedsync.provider");
    }

    @Override
    protected String getTag() {
        return "SavedSyncAdapter";
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        super.onPerformSync(account, bundle, s, contentProviderClient, syncResult);

        compactDatabase();
    }

    private void compactDatabase() {
        // The database comes from the application instance and may be null; that case is logged
        // and skipped.
        SavedSyncDb db = LumiApplication.getInstance().getSavedSyncDb();
        if (db == null) {
            Log.e(getTag(), "Database compaction has been invoked even though there's no db.");
            return;
        }

        long count = db.getEntryCount();
        // Example: 2001 entries trigger keepLatestAsync(2000), while exactly 2000 do not.
        if (count > 2000L) {
            Log.d(getTag(), "Compacting database as it held " + count + ", which is more than the 2000 allowed.");
            // The trim runs asynchronously, so the sync run returns without waiting for it.
            db.keepLatestAsync(2000);
        }
    }
}
