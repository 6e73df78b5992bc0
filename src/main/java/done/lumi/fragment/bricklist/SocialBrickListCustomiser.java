/*
 * Configures the brick list for the social timeline: bricks come from the API's social endpoint,
 * rows come from SocialBrickList, and every fetched brick is kept.
 */
package done.lumi.fragment.bricklist;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import done.lumi.BrickListMerger;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.api.requests.BricksRequest;

import java.util.List;
import java.util.Map;

public class SocialBrickListCustomiser extends BrickListCustomiser {

  public SocialBrickListCustomiser(Context context, Object log) {
    super(context, log);
  }

  @Override
  public Request requestBricks(Map<String, String> queryParams,
      boolean force, Response.Listener<BricksRequest.BricksResult> listener,
      Response.ErrorListener errorListener) {
    // The force flag and paging parameters are passed through unchanged, and the API call's
    // Request is returned to the caller.
    return getApi().getSocialBricks(force, queryParams, listener, errorListener);
  }

  @Override
  public TimelineType getTimelineType() {
    return TimelineType.Social;
  }

  @Override
  public BrickList createBrickList(BrickListMerger.MergeListener mergeListener) {
    // A new SocialBrickList is returned on each call, regardless of the merge listener passed in.
    return new SocialBrickList();
  }

  @Override
  protected List<Brick> filterBricks(List<Brick> allBricks) {
    // The input list is returned as is, so no bricks are filtered out of the social timeline.
    return allBricks;
  }

}
