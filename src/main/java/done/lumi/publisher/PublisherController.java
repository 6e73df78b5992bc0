/*
 * Wraps LumiApi calls for searching, listing, following and unfollowing sites, and turns each
 * Volley success or error callback into a call on every registered Listener. Each public entry
 * point issues one request, and its callbacks go through a handler that wraps the event in a
 * ListenerRunnable. notifyListeners then runs that wrapper once per listener, in the order the
 * listeners were added. searchSites and loadAllSites store their request in pendingRequest, but
 * only searchSites cancels the earlier one before starting anew. Popular-site results and failures
 * reach listeners through onSearchResults and onSearchFailed with an empty query, while
 * followed-site results use onSitesLoaded and onSitesLoadError.
 */
package done.lumi.publisher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import done.lumi.api.LumiApi;
import done.lumi.api.data.Site;
import done.lumi.api.requests.SitesRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublisherController {
	private final LumiApi api;
	/**
	 * Plain ArrayList, so adding the same listener twice notifies it twice, and remove drops only
	 * its first occurrence. Adding or removing a listener from inside a callback while dispatch is
	 * iterating makes the fail-fast iterator throw ConcurrentModificationException.
	 */
	private ArrayList<PublisherController.Listener> listeners = new ArrayList<>();
	/**
	 * Holds the last request started by searchSites or loadAllSites. It is not cleared when that
	 * request completes, so a later searchSites may call cancel on a request that has already
	 * finished.
	 */
	private SitesRequest pendingRequest;

	public PublisherController(LumiApi api) {
		this.api = api;
	}

	public void addListener(PublisherController.Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(PublisherController.Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Every event is delivered synchronously on the thread that runs the Volley callback, one
	 * listener after another.
	 */
	private void notifyListeners(PublisherController.ListenerRunnable dispatcher) {
		for (PublisherController.Listener listener : listeners) {
			dispatcher.dispatch(listener);
		}
	}

	/**
	 * A null query throws NullPointerException at the length check. For example, "" or "a" (length
	 * 0 or 1) takes the popular-sites branch, while "ab" runs a real search.
	 */
	public void searchSites(final String query) {
		// Cancelling first keeps a slower response to an older query from reaching listeners after
		// a newer query has been issued.
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		// Queries shorter than two characters fall back to the full site list
		if (query.length() >= 2) {
			pendingRequest = api.searchSites(query, new Response.Listener<List<Site>>() {
				@Override
				public void onResponse(List<Site> sites) {
					// The original query is passed along so listeners can tell which query these
					// results answer.
					postSearchResults(query, sites);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onSearchError(query, error);
				}
			});
		} else {
			// Results from this branch carry an empty query, so listeners cannot tell "a" from ""
			// once the results arrive.
			pendingRequest = api.getPopularSites(new Response.Listener<List<Site>>() {
				@Override
				public void onResponse(List<Site> sites) {
					onSitesFetched(sites);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onSitesFetchFailed(error);
				}
			});
		}
	}

	private void postSearchResults(final String query, final List<Site> sites) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.deliverSearchResults(query, sites, listener);
			}
		});
	}

	private static void deliverSearchResults(String query, List<Site> sites, PublisherController.Listener listener) {
		listener.onSearchResults(query, sites);
	}

	final void onSearchError(final String query, final VolleyError error) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.deliverSearchError(query, error, listener);
			}
		});
	}

	private static void deliverSearchError(String query, VolleyError error, PublisherController.Listener listener) {
		listener.onSearchFailed(query, error);
	}

	final void onSitesFetched(final List<Site> sites) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.deliverSitesFetched(sites, listener);
			}
		});
	}

	final void onSitesFetchFailed(final VolleyError error) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.deliverSitesFetchFailed(error, listener);
			}
		});
	}

	private static void deliverSitesFetched(List<Site> sites, PublisherController.Listener listener) {
		// The empty query marks the result as an unfiltered list rather than the answer to a
		// search.
		listener.onSearchResults("", sites);
	}

	private static void deliverSitesFetchFailed(VolleyError error, PublisherController.Listener listener) {
		listener.onSearchFailed("", error);
	}

	/**
	 * Unlike searchSites, this does not cancel pendingRequest before overwriting it. A search
	 * already in flight can therefore still deliver its results after this call.
	 */
	public void loadAllSites() {
		pendingRequest = api.getPopularSites(new Response.Listener<List<Site>>() {
			@Override
			public void onResponse(List<Site> sites) {
				onSitesReloaded(sites);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onSitesLoadFailed(error);
			}
		});
	}

	final void onSitesReloaded(final List<Site> sites) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.deliverSitesReloaded(sites, listener);
			}
		});
	}

	/**
	 * Reports through the same callback and empty query as deliverSitesFetched, so listeners
	 * cannot tell a reload from a short-query fallback.
	 */
	private static void deliverSitesReloaded(List<Site> sites, PublisherController.Listener listener) {
		listener.onSearchResults("", sites);
	}


	final void onSitesLoadFailed(final VolleyError error) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.deliverSitesLoadFailed(error, listener);
			}
		});
	}

	private static void deliverSitesLoadFailed(VolleyError error, PublisherController.Listener listener) {
		listener.onSearchFailed("", error);
	}

	public void loadSitesFromCache() {
		// The returned request is not stored in pendingRequest, so searchSites never cancels it.
		api.getFollowedSites(new Response.Listener<List<Site>>() {
			@Override
			public void onResponse(List<Site> sites) {
				onSitesListed(sites);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onSitesError(error);
			}
		});
	}

	final void onSitesListed(final List<Site> sites) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.deliverSitesListed(sites, listener);
			}
		});
	}

	private static void deliverSitesListed(List<Site> sites, PublisherController.Listener listener) {
		listener.onSitesLoaded(sites);
	}

	final void onSitesError(final VolleyError error) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.deliverSitesError(error, listener);
			}
		});
	}

	private static void deliverSitesError(VolleyError error, PublisherController.Listener listener) {
		listener.onSitesLoadError(error);
	}

	public void enableSite(final Site site) {
		// Sends a one-element list, so each call follows exactly one site.
		api.followSites(Collections.singletonList(site), new Response.Listener<Boolean>() {
			@Override
			public void onResponse(Boolean aBoolean) {
				onSiteEnabled(site, aBoolean);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onSiteEnableFailed(site, error);
			}
		});
	}

	/**
	 * The server's Boolean is received but never read. Listeners get isNowEnabled true for any
	 * successful response, whatever its value.
	 */
	private void onSiteEnabled(final Site site, final Boolean value) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.notifySiteEnabled(site, listener);
			}
		});
	}

	private static void notifySiteEnabled(Site site, PublisherController.Listener listener) {
		listener.onSiteToggled(site, true);
	}

	private void onSiteEnableFailed(final Site site, final VolleyError error) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.deliverSiteEnableFailed(site, error, listener);
			}
		});
	}

	static void deliverSiteEnableFailed(Site site, VolleyError error, PublisherController.Listener listener) {
		// The true flag tells listeners that the failed attempt was an enable.
		listener.onSiteToggleFailed(site, true, error);
	}

	public void disableSite(final Site site) {
		// Mirrors enableSite, with unfollowSites as the call and false as the direction flag.
		api.unfollowSites(Collections.singletonList(site), new Response.Listener<Boolean>() {
			@Override
			public void onResponse(Boolean aBoolean) {
				onSiteDisabled(site, aBoolean);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onSiteDisableFailed(site, error);
			}
		});
	}

	/**
	 * As with enabling, any successful response is reported as a completed disable, whatever
	 * Boolean it carries.
	 */
	private void onSiteDisabled(final Site site, final Boolean value) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.notifySiteDisabled(site, listener);
			}
		});
	}

	private static void notifySiteDisabled(Site site, PublisherController.Listener listener) {
		listener.onSiteToggled(site, false);
	}

	private void onSiteDisableFailed(final Site site, final VolleyError error) {
		notifyListeners(new PublisherController.ListenerRunnable() {
			@Override
			public void dispatch(PublisherController.Listener listener) {
				PublisherController.deliverSiteDisableFailed(site, error, listener);
			}
		});
	}

	private static void deliverSiteDisableFailed(Site site, VolleyError error, PublisherController.Listener listener) {
		// The false flag tells listeners that the failed attempt was a disable.
		listener.onSiteToggleFailed(site, false, error);
	}

	/**
	 * Every method is called on the thread that runs the Volley callback. Popular-site fetches,
	 * reloads and failures reuse the search callbacks with an empty query.
	 */
	public interface Listener {
		void onSitesLoaded(List<Site> sites);

		void onSiteToggled(Site site, boolean isNowEnabled);

		void onSiteToggleFailed(Site site, boolean enabledAfterToggle, VolleyError error);

		void onSitesLoadError(VolleyError error);

		void onSearchResults(String query, List<Site> results);

		void onSearchFailed(String query, VolleyError error);
	}

	/**
	 * Lets one iteration loop in notifyListeners deliver any event, because each handler only
	 * supplies the per-listener call.
	 */
	interface ListenerRunnable {
		void dispatch(PublisherController.Listener listener);
	}

	/**
	 * A no-op implementation of every callback, so a subclass overrides only the events it cares
	 * about.
	 */
	public static class SimpleListener implements PublisherController.Listener {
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

		@Override
		public void onSearchResults(String query, List<Site> results) {

		}

		@Override
		public void onSearchFailed(String query, VolleyError error) {

		}
	}
}
