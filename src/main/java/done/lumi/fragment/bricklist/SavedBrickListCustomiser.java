/*
 * Serves the saved timeline from the local SavedSyncDb instead of the network, and returns the
 * page to the listener synchronously.
 */
package done.lumi.fragment.bricklist;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import done.lumi.LumiApplication;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.api.requests.BricksRequest;
import done.lumi.pageaction.SavedSyncDb;

import java.util.List;
import java.util.Map;

public class SavedBrickListCustomiser extends BrickListCustomiser {

    public SavedBrickListCustomiser(Context context, Object log) {
        super(context, log);
    }

    @Override
    public Request requestBricks(Map<String, String> queryParams, boolean force, Response.Listener<BricksRequest.BricksResult> listener, Response.ErrorListener errorListener) {
        SavedSyncDb db = LumiApplication.getInstance().getSavedSyncDb();
        // Integer.parseInt throws NumberFormatException if items_per_page is missing or not
        // numeric. page_from may be absent, which passes null as the last id.
        Integer limit = Integer.parseInt(queryParams.get("items_per_page"));
        String lastId = queryParams.get("page_from");
        List<Brick> bricks = db.loadBricks(limit, lastId);
        Brick[] brickArray = bricks.toArray(new Brick[bricks.size()]);
        // The last brick's recommended date becomes the paging cursor in the result. An empty page
        // yields null.
        String lastSavedDate = bricks.isEmpty() ? null : bricks.get(bricks.size() - 1).getDateRecommended();
        listener.onResponse(new BricksRequest.BricksResult(brickArray, lastSavedDate));
        // No network request is created, so the caller gets null even though the listener has
        // already received the result.
        return null;
    }

    @Override
    public TimelineType getTimelineType() {
        return TimelineType.Saved;
    }

}
