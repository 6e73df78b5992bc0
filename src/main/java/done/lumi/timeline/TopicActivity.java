/*
 * Opens one topic's slice of the user's timeline: the Topic travels in the launching intent under
 * "topic", titles the toolbar and is handed to a customiser that fetches that topic's bricks.
 */
package done.lumi.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.android.volley.Request;
import com.android.volley.Response;

import done.lumi.api.TimelineType;
import done.lumi.api.data.Topic;
import done.lumi.api.requests.BricksRequest;
import done.lumi.fragment.bricklist.BrickListCustomiser;

import java.util.Map;

/**
 * One topic's part of the user's timeline, /1/timeline/topic/{key}, as a list with the reader
 * panel.
 */
public class TopicActivity extends TimelineListActivity {

    public static void start(Activity activity, Topic topic) {
        Intent intent = new Intent(activity, TopicActivity.class);
        // The cast picks the Parcelable overload of putExtra, which is how getTopic reads the
        // extra back.
        intent.putExtra("topic", (Parcelable) topic);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the topic's display name from the launching intent.
        getToolbar().setTitle(getTopic().getDisplayName());
    }

    final Topic getTopic() {
        return getIntent().getParcelableExtra("topic");
    }

    @Override
    protected BrickListCustomiser createCustomiser() {
        // Passes the intent's topic, so the list and the title show the same topic.
        return new TopicActivity.TopicCustomiser(this, this, getTopic());
    }

    static class TopicCustomiser extends BrickListCustomiser {
        private final Topic topic;

        TopicCustomiser(Context context, Object owner, Topic topic) {
            super(context, owner);
            this.topic = topic;
        }

        @Override
        public Request requestBricks(Map<String, String> params, boolean dedupe,
                Response.Listener<BricksRequest.BricksResult> onResult, Response.ErrorListener onError) {
            // The whole Topic goes to the API call along with the paging params.
            return getApi().getTopicBricks(topic, params, onResult, onError);
        }

        @Override
        public TimelineType getTimelineType() {
            // Reports the personal timeline type, since these bricks come from the user's own
            // timeline.
            return TimelineType.Personal;
        }
    }
}
