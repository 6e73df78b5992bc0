/*
 * Posts the device contacts (or an empty list) with a UTC "since" stamp to the follow-suggestions
 * endpoint and turns the JSON reply into follow and invite suggestion lists. The constructor
 * builds the body through ContactsJson and also keeps the formatted date, which getCacheKey
 * appends so requests with different dates are cached apart. parseNetworkResponse decodes the
 * body, hands it to parseResult and forces a 30-minute cache lifetime. When contacts were not
 * sent, parseResult reads them again through the ContactGetter and adds local email and phone
 * invites after the server's invites.
 */
package done.lumi.api.requests;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import done.lumi.api.JsonParsing;
import done.lumi.api.LumiApi;
import done.lumi.api.contacts.Contact;
import done.lumi.api.contacts.ContactsJson;
import done.lumi.api.data.Topic;
import done.lumi.api.data.User;
import done.lumi.api.data.User.Source;
import done.lumi.api.data.UserSuggestions;
import done.lumi.api.data.UserSuggestions.EmailInviteSuggestion;
import done.lumi.api.data.UserSuggestions.FollowSuggestion;
import done.lumi.api.data.UserSuggestions.InviteSuggestion;
import done.lumi.api.data.UserSuggestions.PhoneNumberInviteSuggestion;
import done.lumi.api.data.UserSuggestions.TwitterInviteSuggestion;
import done.lumi.auth.AuthorisedJsonRequest;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSuggestionsRequest extends AuthorisedJsonRequest<UserSuggestionsRequest.Result> {

    /**
     * Applied to both soft and hard TTL, replacing whatever expiry the server's cache headers
     * gave.
     */
    private static final long cacheDuration = TimeUnit.MINUTES.toMillis(30);

    /**
     * UTC yyyyMMddHHmmss form of the since date, or null when since was null; read only by
     * getCacheKey.
     */
    private String formattedDate;

    /**
     * True means contacts go to the server in the body; false keeps them local and turns them into
     * invites in parseResult.
     */
    private boolean useContacts;

    /**
     * Read in the constructor when useContacts is true, otherwise in parseResult after the reply
     * arrives, so it must be non-null in either case.
     */
    private final ContactGetter contactGetter;

    /**
     * getContacts may be called from parseNetworkResponse, which Volley runs on a network thread
     * rather than the main thread.
     */
    public interface ContactGetter {
        List<Contact> getContacts();
    }

    /**
     * Extends CacheableResult so parseNetworkResponse can attach the Volley response it is
     * delivered in.
     */
    public static class Result extends CacheableResult {
        public final UserSuggestions<FollowSuggestion> followSuggestions;
        public final UserSuggestions<InviteSuggestion> inviteSuggestions;

        public Result(UserSuggestions<FollowSuggestion> followSuggestions, UserSuggestions<InviteSuggestion> inviteSuggestions) {
            this.followSuggestions = followSuggestions;
            this.inviteSuggestions = inviteSuggestions;
        }
    }

    public UserSuggestionsRequest(Context context, ContactGetter contactGetter, Listener<Result> completeListener, ErrorListener errorListener, Date since, boolean useContacts) {
        // formatDate runs here and again below because fields can't be set before super; a null
        // since puts a null date into the body and leaves the cache key without a suffix.
        super(context, Method.POST, getFollowSuggestionsUrl(),
                ContactsJson.toJson(useContacts ? contactGetter.getContacts() : Collections.<Contact>emptyList(), formatDate(since)).toString(),
                completeListener, errorListener);

        formattedDate = formatDate(since);
        this.useContacts = useContacts;
        this.contactGetter = contactGetter;
    }

    public static String getFollowSuggestionsUrl() {
        return LumiApi.buildUrl("/1/user/me/followSuggestions");
    }

    @Override
    public String getCacheKey() {
        String cacheKey = super.getCacheKey();
        // A request with a date gets the base key plus ":" plus the 14-digit stamp, so each since
        // value has its own cache entry.
        if (formattedDate != null) {
            cacheKey += ":" + formattedDate;
        }
        return cacheKey;
    }

    public static String formatDate(final Date date) {
        if (date == null) {
            return null;
        }
        // A new SimpleDateFormat per call because instances are not thread-safe; English locale
        // and UTC make the stamp independent of device settings.
        final DateFormat dateFormat   = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
              TimeZone   utcTimeZone  = TimeZone.getTimeZone("UTC");
        dateFormat.setTimeZone(utcTimeZone);
        return dateFormat.format(date);
    }

    @Override
    protected Response<Result> parseNetworkResponse(NetworkResponse response) {
        Response<Result> result;
        try {
            // Charset comes from the Content-Type header; HttpHeaderParser falls back to
            // ISO-8859-1 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            Result r = parseResult(new JSONObject(json));

            // A null entry means the response is not cached; otherwise both TTLs become now plus
            // 30 minutes.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                        if (cacheEntry != null) {
                            cacheEntry.softTtl = cacheEntry.ttl = System.currentTimeMillis() + cacheDuration;
                        }

            result = Response.success(r, cacheEntry);
            r.setResponse(result);
        } catch (UnsupportedEncodingException e) {
            // Decode and JSON failures both become a ParseError, which reaches the error listener
            // instead of the complete listener.
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    private Result parseResult(JSONObject json) throws JSONException {
        UserSuggestions<FollowSuggestion> followSuggestions = new UserSuggestions<>();
        UserSuggestions<InviteSuggestion> inviteSuggestions = new UserSuggestions<>();

        // Both "users" and "invite" must be present; getJSONArray throws when either is missing,
        // so the whole response fails.
        JSONArray likes = json.getJSONArray("users");
        for (int i = 0; i < likes.length(); i++) {
            followSuggestions.add(parseFollowSuggestion(likes.getJSONObject(i)));
        }

        JSONArray inviteSuggestionArray = json.getJSONArray("invite");
        for (int i = 0; i < inviteSuggestionArray.length(); i++) {
            InviteSuggestion inviteSuggestion = parseInviteSuggestion(inviteSuggestionArray.getJSONObject(i));
            // Entries whose source is not email, phone or Twitter come back null and are dropped.
            if (inviteSuggestion != null) {
                inviteSuggestions.add(inviteSuggestion);
            }
        }
        // Local invites follow the server's; a contact with two emails and one phone number adds
        // three entries, each with the contact's name, and duplicates of server invites are kept.
        if (!useContacts) {
            List<Contact> contacts = contactGetter.getContacts();
            for (Contact contact : contacts) {
                for (String email : contact.getEmails()) {
                    inviteSuggestions.add(new EmailInviteSuggestion(contact.getName(), email));
                }
                for (String phoneNumber : contact.getPhoneNumbers()) {
                    inviteSuggestions.add(new PhoneNumberInviteSuggestion(contact.getName(), phoneNumber));
                }
            }
        }

        return new Result(followSuggestions, inviteSuggestions);
    }

    /**
     * Missing source becomes UNKNOWN and missing topics an empty list; following is cleared so
     * each suggested user shows as not followed.
     */
    private static FollowSuggestion parseFollowSuggestion(JSONObject json) throws JSONException {
        Source source = json.has("source") ? Source.fromSource(json.getString("source")) : Source.UNKNOWN;
        User user = User.fromJson(json);
        List<Topic> topics = json.has("topics") ? JsonParsing.parseTopics(json.getJSONArray("topics")) : Collections.<Topic>emptyList();
        user.following = false;
        return new FollowSuggestion(user, topics, source);
    }

    /**
     * Required fields depend on source: a Twitter entry needs name, twitterUserId and
     * twitterScreenName, and a profileImageUrl that is absent or JSON null becomes null.
     */
    private static InviteSuggestion parseInviteSuggestion(JSONObject json) throws JSONException {
        Source source = json.has("source") ? Source.fromSource(json.getString("source")) : Source.UNKNOWN;
        InviteSuggestion inviteSuggestion = null;

        switch (source) {
            case SUGGESTION_EMAIL:
                inviteSuggestion = new EmailInviteSuggestion(json.getString("name"), json.getString("email"));
                break;

            case SUGGESTION_PHONE_NUMBER:
                inviteSuggestion = new PhoneNumberInviteSuggestion(json.getString("name"), json.getString("phoneNumber"));
                break;

            case SUGGESTION_TWITTER:
                inviteSuggestion = new TwitterInviteSuggestion(json.getString("name"),
                                                               json.getInt("twitterUserId"),
                                                               json.getString("twitterScreenName"),
                                                               !json.isNull("profileImageUrl") ? json.getString("profileImageUrl") : null);
                break;

            // Every other source, UNKNOWN included, leaves inviteSuggestion null.
            default:
        }

        return inviteSuggestion;
    }

}
