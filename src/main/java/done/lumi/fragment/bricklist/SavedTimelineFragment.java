/*
 * Shows the saved timeline through SavedBrickListCustomiser and stays current by listening to both
 * sync databases. A save triggers a full refresh, and a dismissal puts that brick back into the
 * adapter; both are done on the UI thread and skipped when the fragment is detached.
 */
package done.lumi.fragment.bricklist;

import android.os.Bundle;
import android.view.View;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.Brick;
import done.lumi.pageaction.DismissSyncDb;
import done.lumi.pageaction.SavedSyncDb;
import done.lumi.preferences.LumiPreferences;

public class SavedTimelineFragment extends BrickListFragment implements DismissSyncDb.DismissListener, SavedSyncDb.SaveListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The customiser and listeners are set before super.onCreate, so the base fragment already
        // has them during its own creation.
        setCustomiser(new SavedBrickListCustomiser(getActivity(), this));
        SavedSyncDb savedSyncDb = LumiApplication.getInstance().getSavedSyncDb();
        DismissSyncDb dismissSyncDb = LumiApplication.getInstance().getDismissSyncDb();

        savedSyncDb.setSaveListener(this);
        dismissSyncDb.setDismissListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any custom loading layout must include loading_text, or setLoadingText silently leaves
        // the text unchanged.
        setLoadingText(getString(R.string.saved_timeline_loading));
        // The likes are seen now, so the drawer's badge counts none.
        LumiPreferences.forContext(getActivity()).setPendingLikesCount(0);
    }

    @Override
    public void onBrickSaved() {
        if (getActivity() != null) {
            // The listener may be called off the main thread, so the refresh is moved onto the UI
            // thread. It is skipped if the fragment no longer has an activity.
            getActivity().runOnUiThread(this::refresh);
        }
    }

    @Override
    public void onDismissed(Brick brick) {
        if (getActivity() != null) {
            // The dismissed brick is inserted directly into the adapter instead of reloading the
            // whole list.
            getActivity().runOnUiThread(() -> insertBrick(brick));
        }
    }

    final void insertBrick(Brick brick) {
        getAdapter().insertBrick(brick);
    }
}
