/*
 * Hosts one process-wide SavedSyncAdapter, created under a lock the first time the service is
 * created, and hands that adapter's binder to whoever binds.
 */
package done.lumi.pageaction;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SavedSyncService extends Service {
    private static SavedSyncAdapter syncAdapter = null;
    private static final Object lock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SavedSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
