/*
 * Wraps the app's HTTP endpoints as methods that build Volley requests, add them to a queue and
 * report results through listener callbacks. Each method forms a URL from a base URL held in
 * default shared preferences plus a versioned path. It adds a JSON body or query parameters,
 * creates the matching request object and hands it to enqueue, which stamps it with this
 * instance's tag. Results arrive asynchronously on the listeners; some methods also return the
 * Request for later cancellation, and attachGcm and postEvents return a RequestFuture so a caller
 * can block for the answer. A few write methods first invalidate cache entries through
 * VolleyCacheUtils, and cancelRequests drops every request that carries the tag.
 */
package done.lumi.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;

import done.lumi.LumiApplication;
import done.lumi.api.contacts.ContactManager;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Comment;
import done.lumi.api.data.LumiNotification;
import done.lumi.api.data.Site;
import done.lumi.api.data.Topic;
import done.lumi.api.data.User;
import done.lumi.api.data.UserRef;
import done.lumi.api.data.UserSuggestions;
import done.lumi.api.requests.AttachTwitterRequest;
import done.lumi.api.requests.AvatarRequest;
import done.lumi.api.requests.BrickRequest;
import done.lumi.api.requests.BricksRequest;
import done.lumi.api.requests.CommentsRequest;
import done.lumi.api.requests.DeleteCommentRequest;
import done.lumi.api.requests.FollowsRequest;
import done.lumi.api.requests.GenericAuthorisedPostRequest;
import done.lumi.api.requests.GenericPutRequest;
import done.lumi.api.requests.InstantSignUpRequest;
import done.lumi.api.requests.InterestsRequest;
import done.lumi.api.requests.LikesRequest;
import done.lumi.api.requests.NotificationsRequest;
import done.lumi.api.requests.PasswordResetRequest;
import done.lumi.api.requests.PersonalisationStatusRequest;
import done.lumi.api.requests.PinTokenRequest;
import done.lumi.api.requests.PostCommentRequest;
import done.lumi.api.requests.PostFollowRequest;
import done.lumi.api.requests.PostSiteFollowRequest;
import done.lumi.api.requests.PostTopicFollowRequest;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.api.requests.PutAvatarRequest;
import done.lumi.api.requests.ReactionsRequest;
import done.lumi.api.requests.SitesRequest;
import done.lumi.api.requests.TokenRequest;
import done.lumi.api.requests.TopicsRequest;
import done.lumi.api.requests.UserSuggestionsRequest;
import done.lumi.api.requests.UsersRequest;
import done.lumi.preferences.LumiPreferences;
import done.lumi.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiApi {
    /**
     * Six hours, which is 21,600,000 ms. fetchBricks callers pass it as the cacheTtl, and
     * fetchBricks hands it to setMaxAgeMillis.
     */
    public static final long CACHE_TTL_MILLIS = TimeUnit.HOURS.toMillis(6);

    private final RequestQueue requestQueue;
    private final Context mContext;
    /**
     * Set on every request in enqueue, so cancelRequests can later find all requests this instance
     * created.
     */
    private final Object mTag;

    /**
     * The context is passed to the authorised request classes and used to read LumiPreferences;
     * the tag may be any object that cancelAll can match.
     */
    public LumiApi(RequestQueue requestQueue, Context context, Object tag) {
        this.requestQueue = requestQueue;
        this.mContext = context;
        this.mTag = tag;
    }

    public Request requestAuthToken(String username, String password, Response.Listener<TokenRequest.AuthDetails> listener,
            Response.ErrorListener errorListener) {
        // Concatenates getBaseUrl() directly, which yields the same string as
        // buildUrl("/1/token"). The request is returned so the caller can cancel just this login
        // attempt.
        TokenRequest tokenRequest = new TokenRequest(getBaseUrl() + "/1/token", username, password, listener, errorListener);
        enqueue(tokenRequest);
        return tokenRequest;
    }

    public Request requestPinToken(String email, String pin, Response.Listener<TokenRequest.AuthDetails> listener,
            Response.ErrorListener errorListener) {
        // Same endpoint as requestAuthToken; only the request class and the credentials it carries
        // differ.
        PinTokenRequest pinTokenRequest = new PinTokenRequest(buildUrl("/1/token"), email, pin, listener, errorListener);
        enqueue(pinTokenRequest);
        return pinTokenRequest;
    }

    public void instantSignUp(Response.Listener<InstantSignUpRequest.InstantSignupResult> listener, Response.ErrorListener errorListener) {
        // With null params, buildUrlWithParams appends no query, so this is the plain /1/user URL
        // after a round trip through Uri.Builder.
        String url = buildUrlWithParams("/1/user", null);
        enqueue(new InstantSignUpRequest(url, listener, errorListener));
    }

    public void requestPasswordReset(String email, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        enqueue(new PasswordResetRequest(buildUrl("/1/recoverPin"), email, listener, errorListener));
    }

    public void attachTwitter(String token, String tokenSecret, Response.Listener<Boolean> listener,
            Response.ErrorListener errorListener) {
        // Only the context and the two token strings are passed; AttachTwitterRequest builds its
        // own URL.
        enqueue(new AttachTwitterRequest(mContext, token, tokenSecret, listener, errorListener));
    }

    public void attachFacebook(String facebookAccessToken, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // Body is {"action":"attachFacebook","userToken":<token>}. JSONObject.put with a non-null
        // key and a String value does not raise JSONException in practice, so the catch only turns
        // the checked exception into an unchecked one.
        JSONObject body = new JSONObject();
        try {
            body.put("action", "attachFacebook");
            body.put("userToken", facebookAccessToken);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        enqueue(new GenericAuthorisedPostRequest(mContext, buildUrl("/1/user/me"), body, listener, errorListener));
    }

    public RequestFuture<Boolean> attachGcm(String gcmToken) {
        // The future acts as both the success listener and the error listener. A caller blocks on
        // get(). Volley delivers responses on the main thread, so blocking there would wait
        // forever.
        RequestFuture<Boolean> listener = RequestFuture.newFuture();

        JSONObject body = new JSONObject();
        try {
            body.put("action", "attachGcm");
            body.put("registrationToken", gcmToken);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Same /1/user/me POST endpoint as attachFacebook; the "action" field tells the two apart.
        enqueue(new GenericAuthorisedPostRequest(mContext, buildUrl("/1/user/me"), body, listener, listener));
        return listener;
    }

    /**
     * Wraps the caller's array as {"events":[...]} and returns a future, so a background caller
     * can wait for the POST to finish before dropping its local copy of the events.
     */
    public RequestFuture<Boolean> postEvents(JSONArray events) {
        JSONObject body = new JSONObject();
        try {
            body.put("events", events);
        } catch (JSONException e) {
            throw new RuntimeException("Cannot build API request body.", e);
        }

        final RequestFuture<Boolean> future = RequestFuture.newFuture();
        enqueue(new GenericAuthorisedPostRequest(mContext, buildUrl("/1/events"), body, future, future));
        return future;
    }

    public void getPersonalisationStatus(Response.Listener<PersonalisationStatusRequest.PersonalisationStatusResult> listener,
            Response.ErrorListener errorListener) {
        enqueue(new PersonalisationStatusRequest(mContext, listener, errorListener));
    }

    /**
     * allowDeals goes to the BricksRequest constructor unchanged. cacheTtl is always applied
     * through setMaxAgeMillis, but enableCaching is called only when useCache is true. A false
     * useCache therefore still sets the max age.
     */
    private Request fetchBricks(String path, Map<String, String> params, boolean allowDeals, boolean useCache, long cacheTtl,
            Response.Listener<BricksRequest.BricksResult> listener, Response.ErrorListener errorListener) {
        BricksRequest bricksRequest = new BricksRequest(mContext, path, allowDeals, params, listener, errorListener);
        bricksRequest.setMaxAgeMillis(cacheTtl);

        if (useCache)
            VolleyCacheUtils.enableCaching(bricksRequest);

        enqueue(bricksRequest);
        return bricksRequest;
    }

    /**
     * Unlike fetchBricks, this always passes allowDeals=false and calls neither setMaxAgeMillis
     * nor enableCaching, so the request keeps the defaults BricksRequest sets.
     */
    private Request fetchUnfilteredBricksFromPath(String path, Map<String, String> params,
            Response.Listener<BricksRequest.BricksResult> listener, Response.ErrorListener errorListener) {
        BricksRequest bricksRequest = new BricksRequest(mContext, path, false, params, listener, errorListener);
        enqueue(bricksRequest);
        return bricksRequest;
    }

    public Request getTimeline(Map<String, String> params,
            Response.Listener<BricksRequest.BricksResult> listener, Response.ErrorListener errorListener) {
        return fetchUnfilteredBricksFromPath("/1/timeline", params, listener, errorListener);
    }

    @Deprecated
    public Request getFilteredTimeline(Map<String, String> params, boolean useCache,
            Response.Listener<BricksRequest.BricksResult> listener, Response.ErrorListener errorListener) {
        // Same endpoint as getTimeline, but it goes through fetchBricks with the six-hour TTL and
        // optional caching.
        return fetchBricks("/1/timeline", params, false, useCache, CACHE_TTL_MILLIS, listener, errorListener);
    }

    @Deprecated
    public Request getTopicBricksFiltered(Topic topic, Map<String, String> params, boolean useCache,
            Response.Listener<BricksRequest.BricksResult> listener, Response.ErrorListener errorListener) {
        try {
            // URLEncoder form-encodes, turning spaces into '+', which is wrong inside a path
            // segment. The replace turns each '+' into %20. A literal '+' in the key was already
            // encoded as %2B, so only spaces are affected: "world news" becomes "world+news" and
            // then "world%20news".
            return fetchBricks("/1/timeline/topic/" + URLEncoder.encode(topic.getKey(), "utf-8").replace("+", "%20"),
                    params, false, useCache, CACHE_TTL_MILLIS, listener, errorListener);

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public Request getTopicBricks(Topic topic, Map<String, String> params, Response.Listener<BricksRequest.BricksResult> listener,
            Response.ErrorListener errorListener) {
        try {
            // Same encoding as getTopicBricksFiltered, but through the uncached path.
            return fetchUnfilteredBricksFromPath("/1/timeline/topic/" + URLEncoder.encode(topic.getKey(), "utf-8").replace("+", "%20"),
                    params, listener, errorListener);

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public Request getSiteBricks(String siteUrl, boolean useCache, Map<String, String> params,
            Response.Listener<BricksRequest.BricksResult> listener, Response.ErrorListener errorListener) {

        // siteUrl is appended as given, without encoding, so any characters it holds become part
        // of the path. allowDeals is false.
        return fetchBricks("/1/timeline/site/" + siteUrl, params, false, useCache, CACHE_TTL_MILLIS, listener, errorListener);
    }


    public Request getSocialBricks(boolean useCache, Map<String, String> params,
            Response.Listener<BricksRequest.BricksResult> listener, Response.ErrorListener errorListener) {
        // A null map is replaced with a new one. A non-null map belongs to the caller and is
        // changed in place: onlyShowMe=false stays in it after the call.
        if (params == null)
            params = new HashMap<String, String>();

        params.put("onlyShowMe", "false");
        // This is the only timeline call that passes allowDeals=true through fetchBricks.
        return fetchBricks("/1/timeline/social", params, true, useCache, CACHE_TTL_MILLIS, listener, errorListener);
    }

    public Request getLikedBricks(Context context, UserRef userRef, Map<String, String> params,
            Response.Listener<BricksRequest.BricksResult> listener, Response.ErrorListener errorListener) {

        // Uses the context argument instead of mContext. userRef.toIdString() supplies the path
        // segment, and no TTL or caching is configured.
        BricksRequest request = new BricksRequest(context, "/1/timeline/likes/" + userRef.toIdString(), false, params,
                listener, errorListener);
        enqueue(request);
        return request;
    }

    public void getPageLikes(String pageId, Response.Listener<UsersRequest.UsersResult> listener, Response.ErrorListener errorListener) {
        // LikesRequest gets a relative path and null params, not a full URL, so it must add the
        // base URL itself.
        enqueue(new LikesRequest(mContext, "/1/page/" + pageId + "/likes", null, listener, errorListener));
    }

    public Request postBrickAction(Brick brick, String action, long time, Long duration,
            Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // Every brick action goes to the same /1/page/<id> endpoint; the body's "action" field
        // selects what is recorded.
        String url = buildUrl("/1/page/" + brick.getId());
        Request request;
        try {
            JSONObject body = new JSONObject();
            body.put("action", action);
            // The uuid depends only on action, brick id and time. Repeating a call with the same
            // three values therefore sends an identical uuid.
            body.put("uuid", buildBrickUuid(brick, action, time));

            // source and duration are optional: they appear in the body only when non-null, so a
            // null duration omits the key instead of sending JSON null.
            if (brick.getSource() != null)
                body.put("source", brick.getSource());

            if (duration != null)
                body.put("duration", duration);

            request = new GenericAuthorisedPostRequest(mContext, url, body, listener, errorListener);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        enqueue(request);
        return request;
    }

    private static String buildBrickUuid(Brick brick, String eventName, long time) {
        // The three parts are joined with no separator before hashing: action "like", id "42" and
        // time 1000 hash the string "like421000".
        return StringUtils.sha1Hash2(eventName + brick.getId() + Long.toString(time));
    }

    public void followUser(int userId, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // The request is queued inside the try. If building the body throws, the stack trace is
        // printed and neither listener is ever called.
        try {
            JSONObject followArgs = new JSONObject();
            followArgs.put("action", "follow");
            followArgs.put("userId", userId);

            enqueue(new PostFollowRequest(mContext, followArgs, listener, errorListener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void unfollowUser(int userId, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        try {
            JSONObject followArgs = new JSONObject();
            // Mirrors followUser; only the action string differs, and a JSON failure likewise
            // leaves both listeners uncalled.
            followArgs.put("action", "unfollow");
            followArgs.put("userId", userId);

            enqueue(new PostFollowRequest(mContext, followArgs, listener, errorListener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateProfile(String username, String firstName, String email, Response.Listener<Boolean> listener,
            Response.ErrorListener errorListener) {
        // Passing null for isPrivate and location leaves those keys out of the PUT body, so the
        // server receives only the three given fields.
        updateProfileDetails(username, firstName, email, null, null, listener, errorListener);
    }

    public void updateProfileDetails(String username, String firstName, String email, Boolean isPrivate, String location,
            Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String url = buildUrl("/1/user/me");

        // This ProfileRequest is never queued. It has null listeners and exists only so
        // invalidateAllTypes can address the cache entries for the /1/user/me URL, before the PUT
        // is even built.
        Request invalidateRequest = new ProfileRequest(mContext, url, null, null);
        VolleyCacheUtils.invalidateAllTypes(invalidateRequest);

        try {
            // Only non-null arguments become keys, so all-null arguments send an empty object.
            // Note the renames: firstName goes out as "name" and isPrivate as "is_private".
            JSONObject profileDetails = new JSONObject();
            if (username != null)
                profileDetails.put("username", username);

            if (firstName != null)
                profileDetails.put("name", firstName);

            if (email != null)
                profileDetails.put("email", email);

            if (isPrivate != null)
                profileDetails.put("is_private", isPrivate);

            if (location != null)
                profileDetails.put("location", location);

            // Sent as a PUT, while most other writes in this class use an authorised POST.
            enqueue(new GenericPutRequest(mContext, url, profileDetails, listener, errorListener));
        } catch (JSONException e) {
            // As in followUser, a JSON failure only prints the trace; the listeners are not
            // called.
            e.printStackTrace();
        }
    }

    public void uploadAvatar(byte[] imageData, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // The raw image bytes are passed through unchanged; PutAvatarRequest builds the URL and
        // body.
        enqueue(new PutAvatarRequest(mContext, imageData, listener, errorListener));
    }

    public void getUserProfile(UserRef userRef, Response.Listener<ProfileRequest.ProfileResult> listener,
            Response.ErrorListener errorListener) {
        String url = buildUrl("/1/user/" + userRef.toIdString());
        enqueue(new ProfileRequest(mContext, url, listener, errorListener));
    }

    public void getProfileByUsername(String username, Response.Listener<ProfileRequest.ProfileResult> listener,
            Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The username travels as a query parameter, so Uri.Builder encodes it. A name with a
        // space ends up as %20 in the query.
        params.put("username", username);
        String url = buildUrlWithParams("/1/user", params);
        enqueue(new ProfileRequest(mContext, url, listener, errorListener));
    }

    public void getUserFollows(UserRef userRef, Response.Listener<FollowsRequest.FollowsResult> listener,
            Response.ErrorListener errorListener) {
        String url = buildUrl("/1/user/" + userRef.toIdString() + "/follows");
        enqueue(new FollowsRequest(mContext, url, listener, errorListener));
    }

    public void searchUsers(String searchTerms, Response.Listener<UsersRequest.UsersResult> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", searchTerms);
        // The relative path is passed separately from the params map; UsersRequest joins them.
        enqueue(new UsersRequest(mContext, "/1/user", params, listener, errorListener));
    }

    public void getContactSuggestions(Response.Listener<UserSuggestionsRequest.Result> listener,
            Response.ErrorListener errorListener) {
        ContactManager contactManager = new ContactManager(mContext);
        // A method reference is passed instead of a contact list, so UserSuggestionsRequest
        // decides when contacts are read. The upload flag is read from preferences at call time,
        // and since is null.
        enqueue(new UserSuggestionsRequest(mContext, contactManager::getAllContacts, listener,
                errorListener, null, LumiPreferences.forContext(mContext).isAllowContactsUpload()));
    }

    public void getOtherContactSuggestions(Response.Listener<UserSuggestionsRequest.Result> listener,
            Response.ErrorListener errorListener) {
        ContactManager contactManager = new ContactManager(mContext);
        // Identical to getContactSuggestions except that getRecentContacts supplies the contacts.
        enqueue(new UserSuggestionsRequest(mContext, contactManager::getRecentContacts, listener,
                errorListener, null, LumiPreferences.forContext(mContext).isAllowContactsUpload()));
    }

    public void getContactSuggestionsSince(Response.Listener<UserSuggestionsRequest.Result> listener,
            Response.ErrorListener errorListener, Date since) {
        ContactManager contactManager = new ContactManager(mContext);
        // Here since is forwarded, paired with getModifiedContacts.
        enqueue(new UserSuggestionsRequest(mContext, contactManager::getModifiedContacts, listener,
                errorListener, since, LumiPreferences.forContext(mContext).isAllowContactsUpload()));
    }

    /**
     * Friends are the follow suggestions that come from the user's contacts and connected
     * accounts (e-mail, phone number and Twitter), not the other Lumi suggestions.
     */
    public void loadFriends(Response.Listener<List<UserSuggestions.FollowSuggestion>> listener,
            Response.ErrorListener errorListener) {
        // filterBySources keeps only these three sources from result.followSuggestions; the null
        // second argument is passed as is. Errors go straight to errorListener, and only success
        // is unwrapped by the lambda.
        Set<User.Source> sources = EnumSet.of(User.Source.SUGGESTION_EMAIL,
                User.Source.SUGGESTION_PHONE_NUMBER, User.Source.SUGGESTION_TWITTER);
        getContactSuggestions(result -> listener.onResponse(result.followSuggestions.filterBySources(sources, null)),
                errorListener);
    }

    public Request getUserAvatar(UserRef userRef, Response.Listener<AvatarRequest.AvatarResult> listener,
            Response.ErrorListener errorListener) {
        // getAvatarForUser tests user.me before the id. A User built with me=true therefore always
        // gets the /me/avatar URL, whatever id it carries.
        if (userRef.isMe()) {
            // Pass an ID that does not exist
            User user = new User(-1, "", true);
            return getAvatarForUser(user, listener, errorListener);
        } else {
            // The empty name and me=false give a User that getAvatarForUser resolves by id,
            // provided hasId() is true for userRef.getId().
            User user = new User(userRef.getId(), "", false);
            return getAvatarForUser(user, listener, errorListener);
        }
    }

    public Request getAvatarForUser(User user, Response.Listener<AvatarRequest.AvatarResult> listener,
            Response.ErrorListener errorListener) {

        String url;
        // Order matters: me first, then a numeric id, then a Twitter screen name. A user with both
        // an id and a screen name is fetched by id.
        if (user.me) {
            url = buildUrl("/1/user/me/avatar");
        } else if (user.hasId()) {
            url = buildUrl("/1/user/" + user.id + "/avatar");
        } else if (user.twitterScreenName != null) {
            try {
                // Encoded with URLEncoder but without the '+' to %20 step used for topic keys, so
                // a space would reach the path as '+'.
                url = buildUrl("/1/twitterUser/" + URLEncoder.encode(user.twitterScreenName, "UTF-8") + "/avatar");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        } else {
            // Thrown synchronously, before anything is queued, so the error listener is not called
            // in this case.
            throw new IllegalStateException("User without id or twitterScreenName.");
        }

        AvatarRequest request = new AvatarRequest(mContext, url, listener, errorListener);
        enqueue(request);
        return request;
    }

    public Request getSiteLogo(Site site, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        return loadImage(getSiteLogoUrl(site), listener, errorListener);
    }

    public static String getSiteLogoUrl(Site site) {
        // Static, so logo URLs can be built without an instance. The site URL is inserted
        // unencoded.
        return buildUrl("/1/site/" + site.getUrl() + "/logo");
    }

    public static String getTopicLogoUrl(Topic topic) {
        // The topic key is inserted raw here, unlike getTopicBricks, which URL-encodes it.
        return buildUrl("/1/topic/" + topic.getKey() + "/logo");
    }

    public Request loadImage(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // Max width and height of 0 tell Volley's ImageRequest not to downscale, so the bitmap
        // decodes at full size. With ARGB_8888 at 4 bytes per pixel, a 200×200 logo takes 160,000
        // bytes.
        ImageRequest imageRequest = new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.CENTER,
                Bitmap.Config.ARGB_8888, errorListener);

        enqueue(imageRequest);
        return imageRequest;
    }

    public void getDigest(Response.Listener<BricksRequest.BricksResult> listener, Response.ErrorListener errorListener) {
        // allowDeals is true, and no params are sent.
        BricksRequest bricksRequest = new BricksRequest(mContext, "/1/user/me/digest", true, null, listener, errorListener);
        // Both the TTL offset and the max age are forced to 0 for the digest. Nothing is returned,
        // so this request can only be cancelled through the tag.
        bricksRequest.setTtlOffset(0);
        bricksRequest.setMaxAgeMillis(0);
        enqueue(bricksRequest);
    }

    public void getInterests(Response.Listener<InterestsRequest.InterestsResult> listener, Response.ErrorListener errorListener) {
        enqueue(new InterestsRequest(mContext, listener, errorListener));
    }

    public void getFollowedTopics(Response.Listener<List<Topic>> listener, Response.ErrorListener errorListener) {
        enqueue(new TopicsRequest(mContext, buildUrl("/1/user/me/topics"), listener, errorListener));
    }

    public TopicsRequest getPopularTopics(Response.Listener<List<Topic>> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        // Boolean.toString(true) gives the query popular=true on /1/topic.
        params.put("popular", Boolean.toString(true));
        TopicsRequest request = new TopicsRequest(mContext, buildUrlWithParams("/1/topic", params), listener, errorListener);
        enqueue(request);
        return request;
    }

    public TopicsRequest searchTopics(String query, Response.Listener<List<Topic>> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("q", query);
        // Same endpoint as getPopularTopics; the q parameter selects search instead, and
        // Uri.Builder encodes the query text.
        TopicsRequest request = new TopicsRequest(mContext, buildUrlWithParams("/1/topic", params), listener, errorListener);
        enqueue(request);
        return request;
    }

    public void getFollowedSites(Response.Listener<List<Site>> listener, Response.ErrorListener errorListener) {
        enqueue(new SitesRequest(mContext, buildUrl("/1/user/me/sites"), listener, errorListener));
    }

    public SitesRequest getPopularSites(Response.Listener<List<Site>> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("popular", Boolean.toString(true));
        // Mirrors getPopularTopics for sites: popular=true on /1/site.
        SitesRequest request = new SitesRequest(mContext, buildUrlWithParams("/1/site", params), listener, errorListener);
        enqueue(request);
        return request;
    }

    public SitesRequest searchSites(String query, Response.Listener<List<Site>> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("q", query);
        SitesRequest request = new SitesRequest(mContext, buildUrlWithParams("/1/site", params), listener, errorListener);
        enqueue(request);
        return request;
    }


    public void followSites(List<Site> site, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // Following and unfollowing share one request class. The boolean picks the direction, and
        // the whole list goes in a single request.
        enqueue(new PostSiteFollowRequest(mContext, true, site, listener, errorListener));
    }

    public void unfollowSites(List<Site> site, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        enqueue(new PostSiteFollowRequest(mContext, false, site, listener, errorListener));
    }

    public void followTopics(List<Topic> topics, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // Same pattern as followSites: true follows, false unfollows, one request per list.
        enqueue(new PostTopicFollowRequest(mContext, true, topics, listener, errorListener));
    }

    public void unfollowTopics(List<Topic> topics, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        enqueue(new PostTopicFollowRequest(mContext, false, topics, listener, errorListener));
    }


    public void postComment(String brickId, String text, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // The brick id and text go to PostCommentRequest, which builds the URL and body.
        enqueue(new PostCommentRequest(mContext, brickId, text, listener, errorListener));
    }

    public void deleteComment(String brickId, int commentId, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // commentId picks the comment to remove within the brick given by brickId.
        enqueue(new DeleteCommentRequest(mContext, brickId, commentId, listener, errorListener));
    }

    public void getComments(String brickId, Response.Listener<List<Comment>> listener, Response.ErrorListener errorListener) {
        enqueue(new CommentsRequest(mContext, brickId, listener, errorListener));
    }

    public void getNotifications(Response.Listener<List<LumiNotification>> listener, Response.ErrorListener errorListener) {
        enqueue(new NotificationsRequest(mContext, listener, errorListener));
    }

    /**
     * filterBySource returns a raw UserSuggestions, so each loop below casts it to the element
     * type it expects. The cast is only checked when an element is assigned to the loop variable,
     * so an entry of another class would throw ClassCastException there.
     */
    @SuppressWarnings("unchecked")
    public void postInvites(UserSuggestions<UserSuggestions.InviteSuggestion> suggestions, boolean useDms,
            Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String url = buildUrl("/1/user/me/invites");

        JSONObject postBody;

        postBody = new JSONObject();
        // A source with no suggestions still sends an empty array under its key, so both "email"
        // and "twitter" are always present.
        JSONArray twitterArray = new JSONArray();
        JSONArray emailArray = new JSONArray();

        UserSuggestions twitterSuggestions = suggestions.filterBySource(
                User.Source.SUGGESTION_TWITTER);
        UserSuggestions emailSuggestions = suggestions.filterBySource(
                User.Source.SUGGESTION_EMAIL);

        try {
            for (UserSuggestions.TwitterInviteSuggestion suggestion
                    : (UserSuggestions<UserSuggestions.TwitterInviteSuggestion>) twitterSuggestions) {
                JSONObject entry = new JSONObject();
                entry.put("name", suggestion.getName());
                // Twitter entries send the handle as "screenName"; email entries below send the
                // address as "email".
                entry.put("screenName", suggestion.handle);
                twitterArray.put(entry);
            }

            for (UserSuggestions.EmailInviteSuggestion suggestion
                    : (UserSuggestions<UserSuggestions.EmailInviteSuggestion>) emailSuggestions) {
                JSONObject entry = new JSONObject();
                entry.put("name", suggestion.getName());
                entry.put("email", suggestion.email);
                emailArray.put(entry);
            }

            // The app launch count from preferences is sent as sessionCount alongside the invite
            // lists.
            long launchCount = LumiPreferences.forContext(mContext).getApplicationLaunchCount();

            postBody.put("email", emailArray);
            postBody.put("twitter", twitterArray);
            postBody.put("sessionCount", launchCount);
            postBody.put("dmOnlyForTwitter", useDms);

        } catch (JSONException e) {
            Log.e("LumiApi", "Failed to post invites.", e);
            throw new RuntimeException(e);
        }

        // Invalidate the cached follow suggestions
        VolleyCacheUtils.invalidateUrl(
                0, UserSuggestionsRequest.getFollowSuggestionsUrl());

        // The same follow-suggestions URL is invalidated a second time with 1 as the first
        // argument instead of 0. Both calls run before the POST is queued, so they happen even if
        // the POST later fails.
        VolleyCacheUtils.invalidateUrl(
                1, UserSuggestionsRequest.getFollowSuggestionsUrl());

        enqueue(new GenericAuthorisedPostRequest(mContext, url, postBody, listener, errorListener));
    }

    public void sharePage(String articleUrl, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            // Body is {"action":"share","url":<articleUrl>}, sent to the bare /1/page endpoint
            // instead of a page-id path.
            body.put("action", "share");
            body.put("url", articleUrl);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        enqueue(new GenericAuthorisedPostRequest(mContext, buildUrl("/1/page"), body, listener, errorListener));
    }

    public void getBrick(String id, Response.Listener<Brick> listener, Response.ErrorListener errorListener) {
        // Looks the brick up by page id; getBrickByLink below uses the short-id factory.
        enqueue(BrickRequest.forPageId(mContext, id, listener, errorListener));
    }

    public void getBrickByLink(String link, Response.Listener<Brick> listener, Response.ErrorListener errorListener) {
        enqueue(BrickRequest.forShortId(mContext, link, listener, errorListener));
    }

    public void getReactions(Brick brick, Response.Listener<ReactionsRequest.ReactionsData> listener,
            Response.ErrorListener errorListener) {
        // The reactions URL is built from brick.getId(), the same id postBrickAction uses.
        String url = buildUrl("/1/page/" + brick.getId() + "/reactions");
        enqueue(new ReactionsRequest(mContext, url, listener, errorListener));
    }

    /**
     * Every request in this class passes through here. The tag must be set before add so that
     * cancelAll can match it.
     */
    private void enqueue(final Request request) {
        request.setTag(mTag);
        this.requestQueue.add(request);
    }

    /**
     * Plain concatenation: relativePath must begin with '/'. The base URL is read again on each
     * call, so a change to the api_url preference applies to the next URL built.
     */
    public static String buildUrl(String relativePath) {
        String apiUrl = getBaseUrl();
        return apiUrl + relativePath;
    }

    public static String buildUrlWithParams(String relativePath, Map<String, String> params) {
        String url = buildUrl(relativePath);
        Uri.Builder uri = Uri.parse(url).buildUpon();
        // A null map adds no query. Entries are appended in HashMap iteration order, so parameter
        // order in the URL is not fixed. Uri.Builder encodes each key and value, turning q="a b"
        // into q=a%20b.
        if (params != null) {
            for (Map.Entry<String, String> kv : params.entrySet()) {
                uri.appendQueryParameter(kv.getKey(), kv.getValue());
            }
        }
        return uri.toString();
    }

    private static String getBaseUrl() {
        // Uses the application context, not an instance field, so the static URL builders work
        // without a LumiApi.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(LumiApplication.getContext());
        // The hard-coded default applies only when the api_url preference is absent.
        return defaultPrefs.getString("api_url", "https://api.newsreader.example");
    }

    public void cancelRequests() {
        // Cancels by tag on the queue that LumiApplication.getInstance().getRequestQueue()
        // returns, not on the requestQueue field given to the constructor.
        cancelRequestsByTag(mTag);
    }

    public static void cancelRequestsByTag(Object tag) {
        // Volley's cancelAll(Object) throws IllegalArgumentException for a null tag, so callers
        // must pass a non-null tag.
        LumiApplication.getInstance().getRequestQueue().cancelAll(tag);
    }
}
