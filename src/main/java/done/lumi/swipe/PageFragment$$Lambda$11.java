/*
 * Volley error listener that reports a failed load to the static PageFragment.onImageError along
 * with the Site captured by create. It holds no fragment reference, only the site.
 */
package done.lumi.swipe;

import com.android.volley.Response$ErrorListener;
import com.android.volley.VolleyError;

import done.lumi.api.data.Site;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$11 implements Response$ErrorListener {
    private final Site site;

    private PageFragment$$Lambda$11(Site site) {
        this.site = site;
    }

    public static Response$ErrorListener create(Site site) {
        return new PageFragment$$Lambda$11(site);
    }

    @Override
    @LambdaForm$Hidden
    public void onErrorResponse(VolleyError volleyError) {
        PageFragment.onImageError(this.site, volleyError);
    }
}
