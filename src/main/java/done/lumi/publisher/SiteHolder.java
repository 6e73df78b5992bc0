package done.lumi.publisher;

import done.lumi.api.data.Site;

/**
 * Mutable container pairing a Site with its selection state.
 */
@SuppressWarnings("WeakerAccess")
public class SiteHolder {
    public final Site site;
    public boolean selected;

    public SiteHolder(Site site) {
        this.site = site;
    }

    public SiteHolder(Site site, boolean selected) {
        this(site);
        this.selected = selected;
    }
}
