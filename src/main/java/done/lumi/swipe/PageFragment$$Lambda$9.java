/*
 * Click listener tied to one Site. Each click passes the captured fragment, that Site and the
 * clicked View to the static PageFragment.onSiteClick, so separate sites need separate listener
 * instances.
 */
package done.lumi.swipe;

import android.view.View;

import done.lumi.api.data.Site;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$9 implements View.OnClickListener {
    private final PageFragment fragment;
    private final Site site;

    private PageFragment$$Lambda$9(PageFragment pageFragment, Site site) {
        this.fragment = pageFragment;
        this.site = site;
    }

    public static View.OnClickListener create(PageFragment pageFragment, Site site) {
        return new PageFragment$$Lambda$9(pageFragment, site);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        PageFragment.onSiteClick(this.fragment, this.site, view);
    }
}
