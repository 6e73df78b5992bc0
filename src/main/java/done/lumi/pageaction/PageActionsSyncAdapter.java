/*
 * Base sync adapter for page actions. It has an empty sync body and a static helper that
 * subclasses call to request an immediate sync of their content authority. The request is sent
 * only when an account exists and the network is connected; otherwise it is logged and dropped.
 */
package done.lumi.pageaction;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import done.lumi.LumiApplication;
import done.lumi.auth.LumiAccount;
import done.lumi.auth.LumiAuth;
import done.lumi.utils.NetworkUtils;

import java.util.concurrent.TimeUnit;

public abstract class PageActionsSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final long syncIntervalMillis = TimeUnit.SECONDS.toMillis(5);

    public PageActionsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    protected abstract String getTag();

    /**
     * Does nothing here; SavedSyncAdapter calls it before doing its own work.
     */
    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {
    }

    static void requestSyncForAuthority(String authority) {
        Bundle b = new Bundle();
        // Expedited plus manual asks the framework to run this sync now, ignoring the user's
        // automatic-sync settings and backoff.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

        LumiAccount lumiAccount = LumiAuth.getLumiAccount(LumiApplication.getContext());
        if (lumiAccount == null) {
            Log.w("PageActionsSyncAdapter", "Lumi account was unexpectedly null, aborting.");
        } else {
            // When offline the request is not queued, and nothing here retries it later.
            if (!NetworkUtils.isConnected()) {
                Log.i("PageActionsSyncAdapter", "Requested immediate sync for " + authority + " but there's no connectivity.");
            } else {
                ContentResolver.requestSync(lumiAccount.getAccount(), authority, b);
            }
        }
    }
}
