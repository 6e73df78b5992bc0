package done.lumi.publisher;

import com.android.volley.VolleyError;

import done.lumi.api.data.Site;

import java.util.List;

/**
 * Every method does nothing, so a subclass overrides only the events it needs.
 */
public class PublisherController$SimpleListener implements PublisherController$Listener {
	@Override
	public void onSitesLoaded(List<Site> sites) {

	}

	@Override
	public void onSitesLoadError(VolleyError error) {

	}

	@Override
	public void onSiteToggled(Site site, boolean isNowEnabled) {

	}

	@Override
	public void onSiteToggleFailed(Site site, boolean enabledAfterToggle, VolleyError error) {

	}

	/**
	 * This also receives full-list loads from loadAllSites and from short queries, with query set
	 * to "".
	 */
	@Override
	public void onSearchResults(String query, List<Site> results) {

	}

	@Override
	public void onSearchFailed(String query, VolleyError error) {

	}
}
