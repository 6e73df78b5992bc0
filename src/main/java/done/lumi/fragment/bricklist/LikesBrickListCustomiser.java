/*
 * Customises the brick list to show the bricks one user has liked, fetched with the caller's
 * options through the liked-bricks API request. It reports the Likes timeline type, for which
 * BrickViewHolder shows only the like action.
 */
package done.lumi.fragment.bricklist;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import done.lumi.api.TimelineType;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.BricksRequest;

import java.util.Map;

public class LikesBrickListCustomiser extends BrickListCustomiser {
    private UserRef user;

    public LikesBrickListCustomiser(Context context, Object tag, UserRef user) {
        super(context, tag);
        this.user = user;
    }

    @Override
    public Request requestBricks(Map<String, String> options, boolean useCached, Response.Listener<BricksRequest.BricksResult> listener, Response.ErrorListener errorListener) {
        return getApi().getLikedBricks(getContext(), user, options, listener, errorListener);
    }

    @Override
    public TimelineType getTimelineType() {
        return TimelineType.Likes;
    }
}
