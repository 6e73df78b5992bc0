/*
 * Bound service that hands the sync framework the binder of one process-wide DismissSyncAdapter.
 * The adapter is created once under a lock, so repeated onCreate calls reuse the same instance.
 */
package done.lumi.pageaction;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DismissSyncService extends Service {
    private static final Object lock = new Object();
    private static DismissSyncAdapter adapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (adapter == null) {
                adapter = new DismissSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The framework calls onCreate before onBind, so the adapter is already set here.
        return adapter.getSyncAdapterBinder();
    }
}
