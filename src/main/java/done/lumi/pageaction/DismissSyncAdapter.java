/*
 * Sync adapter for dismiss actions: it adds only a log tag to the shared base and a static helper
 * that asks for an immediate sync of the dismiss authority.
 */
package done.lumi.pageaction;

import android.content.Context;

public class DismissSyncAdapter extends PageActionsSyncAdapter {
    public DismissSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public static void requestDismissSync() {
        requestSyncForAuthority("done.lumi.dismisssync.provider");
    }

    @Override
    protected String getTag() {
        return "DismissSyncAdapter";
    }
}
