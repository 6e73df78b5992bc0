/*
 * Opens the signed-in user's own timeline as a timeline list; its customiser fetches that timeline
 * and reports the personal timeline type.
 */
package done.lumi.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;

import done.lumi.api.TimelineType;
import done.lumi.api.requests.BricksRequest;
import done.lumi.fragment.bricklist.BrickListCustomiser;

import java.util.Map;

/**
 * The user's own timeline, /1/timeline, as a list with the reader panel.
 */
public class PersonalTimelineListActivity extends TimelineListActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PersonalTimelineListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected BrickListCustomiser createCustomiser() {
        return new PersonalTimelineListActivity.PersonalCustomiser(this, this);
    }

    /**
     * Tells the shared brick list how to fetch and label this timeline.
     */
    static class PersonalCustomiser extends BrickListCustomiser {

        PersonalCustomiser(Context context, Object owner) {
            super(context, owner);
        }

        @Override
        public Request requestBricks(Map<String, String> params, boolean dedupe,
                Response.Listener<BricksRequest.BricksResult> onResult, Response.ErrorListener onError) {
            // Sends the list's params to the timeline call and hands back the request; results and
            // errors go straight to the given listeners.
            return getApi().getTimeline(params, onResult, onError);
        }

        @Override
        public TimelineType getTimelineType() {
            return TimelineType.Personal;
        }
    }
}
