package done.lumi.timeline;

import com.android.volley.VolleyError;

import done.lumi.api.requests.BricksRequest$BricksResult;

public interface TimelineController$Listener
{
    
    public abstract void onFirstPageLoaded(BricksRequest$BricksResult bricksresult);
    
    public abstract void onNextPageLoaded(BricksRequest$BricksResult bricksresult);
    
    /**
     * The flag is meant to tell a first-page failure from a later one, but this controller always
     * passes false.
     */
    public abstract void onError(VolleyError volleyerror, boolean flag);
}
