/*
 * Drives the interest screens by issuing LumiApi requests and relaying each outcome to registered
 * Listener objects through notifyListeners. Most flows are two-stage chains: a site request whose
 * success callback starts a topic request, after which both lists are merged and published in one
 * callback. Search and default-suggestion loads share the pendingSearch handle, so starting either
 * cancels whatever stage of the other is still in flight. Follow and unfollow calls send a
 * one-element list and report the outcome tagged with the requested direction.
 */
package done.lumi.timeline;

import com.android.volley.VolleyError;

import done.lumi.api.LumiApi;
import done.lumi.api.data.Interest;
import done.lumi.api.data.Site;
import done.lumi.api.data.Topic;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.InterestsRequest;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.auth.AuthorisedJsonRequest;
import done.lumi.utils.CollectionUtils;
import done.lumi.utils.ControllerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class InterestController extends ControllerUtils.Controller<InterestController.Listener> {

    /**
     * Orders by ascending getOrder(): a negative result puts interest1 first, so orders 3 and 7
     * give 3 - 7 = -4 and the order-3 interest sorts earlier.
     */
    static final Comparator<Interest> rankComparator = InterestController::compareByRank;
    /**
     * Case-insensitive alphabetical ordering used to sort search results and default suggestions.
     */
    private static final Comparator<Interest> nameComparator = InterestController::compareByName;

    private final LumiApi api;

    /**
     * Holds the most recent request of the search or defaults chain, which may be either its site
     * stage or its topic stage, so a new search or defaults load can cancel it.
     */
    private AuthorisedJsonRequest pendingSearch;

    InterestController(LumiApi api) {
        this.api = api;
    }

    public LumiApi getApi() {
        return this.api;
    }

    private static int compareByRank(Interest interest1, Interest interest2) {
        return interest1.getOrder() - interest2.getOrder();
    }

    /**
     * Both names are lower-cased with the device's default locale before comparing, so "apple" and
     * "Apple" compare equal and both sort before "banana".
     */
    private static int compareByName(Interest interest1, Interest interest2) {
        return
            interest1.getDisplayName().toLowerCase(Locale.getDefault())
            .compareTo(interest2.getDisplayName().toLowerCase(Locale.getDefault()));
    }

    /**
     * Every callback is an empty method, so a subclass overrides only the events it handles and
     * ignores the rest.
     */
    public static class Listener {
        public void onRefreshed(List<Interest> interests) {}

        public void onAllInterestsLoaded(List<Interest> interests) {}

        public void onRefreshFailed(VolleyError error) {}

        public void onSearchResults(String query, List<Interest> results) {}

        public void onQueryFailed(String query, VolleyError error) {}

        public void onSiteFollowChanged(Site site, boolean followed) {}

        public void onSiteFollowFailed(Site site, boolean wantFollow, VolleyError error) {}

        public void onTopicFollowChanged(Topic topic, boolean followed) {}

        public void onTopicFollowFailed(Topic topic, boolean wantFollow, VolleyError error) {}

        public void onReloadAll() {}

        public void onInterestsAdded(List<Interest> interests) {}

        public void onDefaultsLoadFailed(VolleyError error) {}

        /**
         * Receives the profile's join date and two counts taken from the interests result, in that
         * order.
         */
        public void onProfileLoaded(Date instant, int monthReadCount, int readDay) {}

        public void onUserLoadFailed(VolleyError error) {}
    }

    /**
     * Fetches followed sites first; on success refreshInterests chains the topic request, and a
     * site failure reaches listeners as onRefreshFailed.
     */
    public void loadInterests() {
        api.getFollowedSites(this::refreshInterests, this::onLoadError);
    }

    /**
     * Second stage of loadInterests; the site list is captured in the lambda so it can be merged
     * once topics arrive.
     */
    final void refreshInterests(final List<Site> instantSites) {
        this.api.getFollowedTopics(
                fetchedTopics -> mergeAndPublishRefresh(instantSites, fetchedTopics),
                this::onRefreshError);
    }

    private void mergeAndPublishRefresh(
            List<Site> instantSites, List<Topic> fetchedTopics) {
        // Topics are passed ahead of sites when building the combined list that listeners receive
        // unsorted.
        List<Interest> interests = CollectionUtils.concatenate(fetchedTopics, instantSites);
        notifyListeners(listener -> notifyRefreshed(interests, listener));
    }

    private static void notifyRefreshed(
            List<Interest> interests, InterestController.Listener listener) {
        listener.onRefreshed(interests);
    }

    /**
     * Failure of the topic stage; listeners see the same onRefreshFailed event as a failure of the
     * site stage.
     */
    final void onRefreshError(final VolleyError error) {
        notifyListeners(listener -> notifyRefreshError(error, listener));
    }

    private static void notifyRefreshError(VolleyError error, InterestController.Listener listener) {
        listener.onRefreshFailed(error);
    }

    final void onLoadError(final VolleyError error) {
        notifyListeners(listener -> notifyLoadError(error, listener));
    }

    private static void notifyLoadError(VolleyError error, InterestController.Listener listener) {
        listener.onRefreshFailed(error);
    }

    /**
     * Loads the full catalogue in one request; failures are discarded by ignoreError, so listeners
     * hear nothing when it fails.
     */
    public void loadAllInterests() {
        this.api.getInterests(this::onAllInterestsLoaded, InterestController::ignoreError);
    }

    final void onAllInterestsLoaded(InterestsRequest.InterestsResult result) {
        // Sized exactly for both lists, with sites placed before topics, unlike the followed and
        // search lists.
        List<Interest> interests = new ArrayList<>(result.sites.size() + result.topics.size());
        interests.addAll(result.sites);
        interests.addAll(result.topics);
        notifyListeners(listener -> notifyAllInterestsLoaded(interests, listener));
    }

    private static void notifyAllInterestsLoaded(List<Interest> interests, InterestController.Listener listener) {
        listener.onAllInterestsLoaded(interests);
    }

    /**
     * Deliberately empty error handler used where a failure should produce no listener event.
     */
    static void ignoreError(final VolleyError err) {
    }

    /**
     * Wraps the single site in a one-element list; the Boolean the API returns is not consulted,
     * so any success reports the site as followed.
     */
    public void followSite(Site site) {
        this.api.followSites(
                Collections.singletonList(site),
                created -> onSiteFollowSuccess(site, created),
                err -> onSiteFollowError(site, err));
    }

    private static void notifySiteFollowed(Site site, InterestController.Listener listener) {
        listener.onSiteFollowChanged(site, true);
    }

    private void onSiteFollowSuccess(Site site, Boolean created) {
        notifyListeners(listener -> notifySiteFollowed(site, listener));
    }

    private static void notifySiteFollowError(Site site, VolleyError err, InterestController.Listener listener) {
        // The true flag tells the listener that a follow, not an unfollow, was attempted.
        listener.onSiteFollowFailed(site, true, err);
    }

    final void onSiteFollowError(Site site, VolleyError err) {
        notifyListeners(listener -> notifySiteFollowError(site, err, listener));
    }

    /**
     * Mirror of followSite; success reports followed=false and failure reports wantFollow=false.
     */
    public void unfollowSite(Site site) {
        this.api.unfollowSites(
                Collections.singletonList(site),
                deleted -> onSiteUnfollowSuccess(site, deleted),
                err -> onSiteUnfollowError(site, err));
    }

    private static void notifySiteUnfollowed(Site site, InterestController.Listener listener) {
        listener.onSiteFollowChanged(site, false);
    }

    private void onSiteUnfollowSuccess(Site site, Boolean response) {
        notifyListeners(listener -> notifySiteUnfollowed(site, listener));
    }

    private static void notifySiteUnfollowError(Site site, VolleyError err, InterestController.Listener listener) {
        listener.onSiteFollowFailed(site, false, err);
    }

    final void onSiteUnfollowError(Site site, VolleyError err) {
        notifyListeners(listener -> notifySiteUnfollowError(site, err, listener));
    }

    /**
     * Same pattern as followSite for topics, reported through onTopicFollowChanged or
     * onTopicFollowFailed.
     */
    public void followTopic(Topic topic) {
        this.api.followTopics(
                Collections.singletonList(topic),
                created -> onTopicFollowSuccess(topic, created),
                err -> onTopicFollowError(topic, err));
    }

    private static void notifyTopicFollowed(Topic topic, InterestController.Listener listener) {
        listener.onTopicFollowChanged(topic, true);
    }

    private void onTopicFollowSuccess(Topic topic, Boolean created) {
        notifyListeners(listener -> notifyTopicFollowed(topic, listener));
    }

    private void onTopicFollowError(Topic topic, VolleyError err) {
        notifyListeners(listener -> notifyTopicFollowError(topic, err, listener));
    }

    private static void notifyTopicFollowError(Topic topic, VolleyError err, InterestController.Listener listener) {
        listener.onTopicFollowFailed(topic, true, err);
    }

    /**
     * Mirror of followTopic; both outcomes carry false to mark an unfollow attempt.
     */
    public void unfollowTopic(Topic topic) {
        this.api.unfollowTopics(
                Collections.singletonList(topic),
                deleted -> onTopicUnfollowSuccess(topic, deleted),
                err -> onTopicUnfollowError(topic, err));
    }

    private static void notifyTopicUnfollowed(Topic topic, InterestController.Listener listener) {
        listener.onTopicFollowChanged(topic, false);
    }

    private void onTopicUnfollowSuccess(Topic topic, Boolean deleted) {
        notifyListeners(listener -> notifyTopicUnfollowed(topic, listener));
    }

    private void onTopicUnfollowError(Topic topic, VolleyError err) {
        notifyListeners(listener -> notifyTopicUnfollowError(topic, err, listener));
    }

    private static void notifyTopicUnfollowError(Topic topic, VolleyError err, InterestController.Listener listener) {
        listener.onTopicFollowFailed(topic, false, err);
    }

    /**
     * searchString must be non-null because its length is read; the call cancels any earlier
     * search or defaults stage before choosing a path, so results for a superseded query are not
     * delivered if cancellation takes effect.
     */
    public void searchByQuery(String searchString) {
        if (pendingSearch != null) {
            pendingSearch.cancel();
        }

        // Queries shorter than two characters show the default suggestions instead.
        if (searchString.length() >= 2) {
            // For example "ab" starts the site search here, while "a" falls through to
            // loadDefaults.
            pendingSearch = api.searchSites(
                    searchString,
                    instantSites -> searchWithExisting(searchString, instantSites),
                    err -> onSearchError(searchString, err));
        } else {
            loadDefaults();
        }
    }

    /**
     * Replaces pendingSearch with the topic request, so a later searchByQuery cancels this second
     * stage rather than the already finished site stage.
     */
    private void searchWithExisting(String query, List<Site> instantSites) {
        pendingSearch = api.searchTopics(
                query,
                fetchedTopics -> onSearchResults(instantSites, query, fetchedTopics),
                err -> onQueryError(query, err));
    }

    /**
     * Topics are added before sites and Collections.sort is stable, so a topic and a site whose
     * names differ only in case keep the topic first.
     */
    private void onSearchResults(List<Site> instantSites, String query, List<Topic> fetchedTopics) {
        List<Interest> results = new ArrayList<>(fetchedTopics.size() + instantSites.size());
        results.addAll(fetchedTopics);
        results.addAll(instantSites);
        Collections.sort(results, nameComparator);
        notifyListeners(listener -> notifySearchResults(query, results, listener));
    }

    private static void notifySearchResults(
            String query,
            List<Interest> results,
            InterestController.Listener listener) {
        listener.onSearchResults(query, results);
    }

    private static void notifyQueryError(
            String query, VolleyError err, InterestController.Listener listener) {
        listener.onQueryFailed(query, err);
    }

    /**
     * Failure of the topic stage of a search; like onSearchError it is reported as onQueryFailed
     * with the query that failed.
     */
    final void onQueryError(String query, VolleyError err) {
        notifyListeners(listener -> notifyQueryError(query, err, listener));
    }

    private static void notifySearchError(
            String query, VolleyError err, InterestController.Listener listener) {
        listener.onQueryFailed(query, err);
    }

    private void onSearchError(String query, VolleyError err) {
        notifyListeners(listener -> notifySearchError(query, err, listener));
    }

    /**
     * Cancels any search in flight, then chains popular sites into popular topics, keeping
     * pendingSearch pointed at the current stage.
     */
    public void loadDefaults() {
        if (pendingSearch != null) {
            pendingSearch.cancel();
        }

        pendingSearch = api.getPopularSites(
                this::onDefaultsLoaded, this::onInitialLoadError);
    }

    /**
     * Receives the popular sites and starts the popular-topics stage, carrying the sites into the
     * merge.
     */
    final void onDefaultsLoaded(List<Site> instant) {
        pendingSearch = api.getPopularTopics(
                fetchedTopics -> mergeAndPublishDefaults(instant, fetchedTopics),
                this::onMergedLoadError);
    }

    /**
     * Merges topics then sites, sorts by name, and publishes the result as onInterestsAdded rather
     * than as search results.
     */
    private void mergeAndPublishDefaults(
            List<Site> instantSites, List<Topic> fetchedTopics) {
        List<Interest> interests = new ArrayList<>(fetchedTopics.size() + instantSites.size());
        interests.addAll(fetchedTopics);
        interests.addAll(instantSites);
        Collections.sort(interests, nameComparator);
        notifyListeners(listener -> notifyInterestsAdded(interests, listener));
    }

    private static void notifyInterestsAdded(List<Interest> interests, InterestController.Listener listener) {
        listener.onInterestsAdded(interests);
    }

    /**
     * Topic-stage failure of the defaults chain; it and onInitialLoadError both surface as
     * onDefaultsLoadFailed.
     */
    final void onMergedLoadError(VolleyError error) {
        notifyListeners(listener -> notifyMergedLoadError(error, listener));
    }

    private static void notifyMergedLoadError(VolleyError error, InterestController.Listener listener) {
        listener.onDefaultsLoadFailed(error);
    }

    final void onInitialLoadError(VolleyError error) {
        notifyListeners(listener -> notifyInitialLoadError(error, listener));
    }

    private static void notifyInitialLoadError(VolleyError error, InterestController.Listener listener) {
        listener.onDefaultsLoadFailed(error);
    }

    /**
     * Chains the interests request into a profile request for UserRef.ME; a failure of either
     * stage reaches listeners as onUserLoadFailed.
     */
    public void loadUserInterests() {
        api.getInterests(this::loadProfile, this::onUserLoadError);
    }

    /**
     * The interests result is held in the lambda so its counts can be combined with the profile
     * once it arrives.
     */
    private void loadProfile(InterestsRequest.InterestsResult interests) {
        api.getUserProfile(UserRef.ME,
                profile -> onProfileLoaded(interests, profile),
                this::onProfileLoadError);
    }

    private void onProfileLoaded(
            InterestsRequest.InterestsResult interests, ProfileRequest.ProfileResult profile) {
        notifyListeners(listener -> notifyProfileLoaded(profile, interests, listener));
    }

    private static void notifyProfileLoaded(
            ProfileRequest.ProfileResult profile,
            InterestsRequest.InterestsResult interests,
            InterestController.Listener listener) {
        // Passes readDuration into the listener parameter named readDay, alongside readCountMonth
        // and the profile's dateJoined.
        listener.onProfileLoaded(
                profile.dateJoined, interests.readCountMonth, interests.readDuration);
    }

    final void onProfileLoadError(VolleyError error) {
        notifyListeners(listener -> notifyProfileLoadError(error, listener));
    }

    private static void notifyProfileLoadError(VolleyError error, InterestController.Listener listener) {
        listener.onUserLoadFailed(error);
    }

    private static void notifyUserLoadError(VolleyError error, InterestController.Listener listener) {
        listener.onUserLoadFailed(error);
    }

    final void onUserLoadError(VolleyError error) {
        notifyListeners(listener -> notifyUserLoadError(error, listener));
    }

    /**
     * Makes no request; it only broadcasts onReloadAll so each listener can start its own reload.
     */
    public void reloadAll() {
        notifyListeners(InterestController.Listener::onReloadAll);
    }
}
