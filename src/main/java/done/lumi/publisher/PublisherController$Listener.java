package done.lumi.publisher;

import com.android.volley.VolleyError;

import done.lumi.api.data.Site;

import java.util.List;

/**
 * Each operation reports through one success and one failure callback; list reloads and short
 * queries arrive through the search callbacks.
 */
public interface PublisherController$Listener {
	void onSitesLoaded(List<Site> sites);

	void onSiteToggled(Site site, boolean isNowEnabled);

	/**
	 * enabledAfterToggle is the state that was requested, true for enable and false for disable.
	 */
	void onSiteToggleFailed(Site site, boolean enabledAfterToggle, VolleyError error);

	void onSitesLoadError(VolleyError error);

	void onSearchResults(String query, List<Site> results);

	void onSearchFailed(String query, VolleyError error);
}
