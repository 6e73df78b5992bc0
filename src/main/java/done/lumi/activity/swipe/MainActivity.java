package done.lumi.activity.swipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;

import done.lumi.api.TimelineType;
import done.lumi.api.requests.BricksRequest;
import done.lumi.fragment.bricklist.BrickListCustomiser;
import done.lumi.preferences.LumiPreferences;
import done.lumi.swipe.SwipeableItem;

import java.util.Map;

/**
 * The swipe reader over the personal timeline. A user who has not yet swiped a card right, or
 * left, first gets the card that shows how.
 */
public class MainActivity extends InterstitialActivity {

    static final String ACTION_OPEN_COMMENT_NOTIFICATION = "done.lumi.activity.swipe.MainActivity.ACTION_OPEN_COMMENT_NOTIFICATION";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ACTION_OPEN_COMMENT_NOTIFICATION.equals(getIntent().getAction())) {
            openCommentNotification(getIntent());
        }
        LumiPreferences preferences = LumiPreferences.forContext(this);
        if (preferences.getLikeSwipesCount() == 0) {
            pushItemNext(new SwipeableItem(SwipeableItem.LIKES_TUTORIAL_ON, TimelineType.Personal));
        }
        if (preferences.getSkipSwipesCount() == 0) {
            pushItemNext(new SwipeableItem(SwipeableItem.LIKES_TUTORIAL_OFF, TimelineType.Personal));
        }
    }

    @Override
    protected BrickListCustomiser createCustomiser() {
        return new PersonalCustomiser(this, this);
    }

    /** The personal timeline without the stories already liked or skipped. */
    static class PersonalCustomiser extends BrickListCustomiser {

        PersonalCustomiser(Context context, Object owner) {
            super(context, owner);
        }

        @Override
        public Request requestBricks(Map<String, String> params, boolean useCache,
                Response.Listener<BricksRequest.BricksResult> onResult, Response.ErrorListener onError) {
            return getApi().getFilteredTimeline(params, useCache, onResult, onError);
        }

        @Override
        public TimelineType getTimelineType() {
            return TimelineType.Personal;
        }
    }
}
