/*
 * Opens one site's timeline: the Site travels in the launching intent under "site", sets the
 * toolbar title and is handed to a customiser that fetches that site's bricks by URL.
 */
package done.lumi.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;

import done.lumi.api.TimelineType;
import done.lumi.api.data.Site;
import done.lumi.api.requests.BricksRequest;
import done.lumi.fragment.bricklist.BrickListCustomiser;

import java.util.Map;

/**
 * One site's timeline, /1/timeline/site/{site}, as a list with the reader panel.
 */
public class SiteActivity extends TimelineListActivity {

    public static void start(Activity activity, Site site) {
        Intent intent = new Intent(activity, SiteActivity.class);
        // The key must match the one getSite reads back.
        intent.putExtra("site", site);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the site's display name, read from the launching intent.
        getToolbar().setTitle(getSite().getDisplayName());
    }

    final Site getSite() {
        // Reads the site back from the intent each time it is called.
        return getIntent().getParcelableExtra("site");
    }

    @Override
    protected BrickListCustomiser createCustomiser() {
        // Passes the site from the intent, so the customiser fetches the same site the title
        // shows.
        return new SiteActivity.SiteCustomiser(this, this, getSite());
    }

    static class SiteCustomiser extends BrickListCustomiser {
        private final Site site;

        SiteCustomiser(Context context, Object owner, Site site) {
            super(context, owner);
            this.site = site;
        }

        @Override
        public Request requestBricks(Map<String, String> params, boolean useCache,
                Response.Listener<BricksRequest.BricksResult> onResult, Response.ErrorListener onError) {
            // Fetches by the site's URL and forwards the caller's cache flag together with the
            // paging params.
            return getApi().getSiteBricks(site.getUrl(), useCache, params, onResult, onError);
        }

        @Override
        public TimelineType getTimelineType() {
            return TimelineType.Site;
        }
    }
}
