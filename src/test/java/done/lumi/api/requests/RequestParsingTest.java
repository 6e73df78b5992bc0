package done.lumi.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import done.lumi.api.LumiApi;
import done.lumi.api.contacts.Contact;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Site;
import done.lumi.api.data.Topic;
import done.lumi.api.data.User;
import done.lumi.api.data.UserSuggestions;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request parsers on the response shapes of the API, fed through parseNetworkResponse. */
@RunWith(RobolectricTestRunner.class)
public class RequestParsingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static NetworkResponse response(String json) {
        return new NetworkResponse(200, json.replace('\'', '"').getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json; charset=utf-8"), false);
    }

    private static String brick(String id, String title) {
        return "{'id':'" + id + "','dateRecommended':'20240115093000','site':'www.example.com','siteName':null,"
                + "'url':'https://www.example.com/" + id + "','ampUrl':null,'lumiUrl':'https://site-one.example/p/" + id + "',"
                + (title == null ? "" : "'title':'" + title + "',")
                + "'extract':null,'bodyHtml':'<p>Body</p>','topics':[{'uniqueName':'travel','displayName':'Travel'}],"
                + "'source':'personal','videos':[],'images':[{'url':'https://img.example/" + id + "?v=1'}]}";
    }

    @Test
    public void bricksKeepOrderSkipABrokenOneAndCarryTheNextPage() {
        BricksRequest request = new BricksRequest(context, "/1/timeline", false, null, null, null);

        Response<BricksRequest.BricksResult> parsed = request.parseNetworkResponse(response(
                "{'bricks':[" + brick("b1", "One") + "," + brick("b2", null) + "," + brick("b3", "Three") + "],"
                        + "'nextPage':'20240115093000-b3','experiment':'exp1'}"));

        Brick[] bricks = parsed.result.getBricks();
        assertEquals(2, bricks.length);
        assertEquals("b1", bricks[0].getId());
        assertEquals("b3", bricks[1].getId());
        assertEquals("exp1", bricks[0].getOrigin());
        assertEquals(Collections.singletonList(new Topic("travel", "Travel")), bricks[0].getVisibleTopics());
        assertEquals("20240115093000-b3", parsed.result.getNextPage());
    }

    @Test
    public void aReplyThatMayNotBeStoredIsStillDelivered() {
        BricksRequest request = new BricksRequest(context, "/1/timeline", false, null, null, null);
        NetworkResponse noStore = new NetworkResponse(200, "{\"bricks\":[]}".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Cache-Control", "no-store"), false);

        Response<BricksRequest.BricksResult> parsed = request.parseNetworkResponse(noStore);

        assertTrue(parsed.isSuccess());
        assertNull(parsed.cacheEntry);
    }

    @Test
    public void pagesOfOneTimelineShareACacheEntryWhateverTheirSize() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("items_per_page", "20");
        params.put("page_from", "x");
        params.put("want_more", "true");

        BricksRequest request = new BricksRequest(context, "/1/timeline", false, params, null, null);

        assertEquals("0:" + LumiApi.buildUrl("/1/timeline") + "?page_from=x", request.getCacheKey());
        assertEquals("0:" + LumiApi.buildUrl("/1/timeline"),
                new BricksRequest(context, "/1/timeline", false, Collections.singletonMap("items_per_page", "20"), null, null)
                        .getCacheKey());
    }

    @Test
    public void interestsRankTopicsByReadTimeAndDropSitesWithoutAName() {
        InterestsRequest request = new InterestsRequest(context, null, null);

        InterestsRequest.InterestsResult result = request.parseNetworkResponse(response(
                "{'topics':[{'uniqueName':'science','displayName':'Science','readDuration':90}],"
                        + "'sites':[{'uniqueName':'www.example.com','displayName':'','readDuration':40},{'uniqueName':''}]}")).result;

        assertEquals(Collections.singletonList(new Topic("science", "Science")), result.topics);
        assertEquals(90, result.topics.get(0).getOrder());
        assertEquals(Collections.singletonList(new Site("www.example.com", null)), result.sites);
        assertEquals("example.com", result.sites.get(0).getDisplayName());
        assertEquals(0, result.readDuration);
    }

    @Test
    public void aTokenResponseWithoutTheGhostTokenIsAnError() {
        PinTokenRequest request = new PinTokenRequest(LumiApi.buildUrl("/1/token"), "ann@example.com", "1234", null, null);

        TokenRequest.AuthDetails details = request.parseNetworkResponse(response(
                "{'user_id':7,'username':'ann','access_token':'a','ghost_token':'g'}")).result;
        Response<TokenRequest.AuthDetails> broken = request.parseNetworkResponse(response(
                "{'user_id':7,'username':'ann','access_token':'a'}"));

        assertEquals(7, details.userId);
        assertEquals("g", details.ghostToken);
        assertFalse(broken.isSuccess());
    }

    @Test
    public void suggestionsSendTheContactsAndSortInvitesBySource() throws Exception {
        List<Contact> contacts = Collections.singletonList(
                new Contact("Ann", Arrays.asList("ann@example.com"), Arrays.asList("+441234567"), false, null));
        UserSuggestionsRequest request = new UserSuggestionsRequest(context, () -> contacts, null, null, null, true);

        UserSuggestionsRequest.Result result = request.parseNetworkResponse(response(
                "{'users':[{'id':3,'name':'Bob','source':'email','topics':[{'uniqueName':'travel','displayName':'Travel'}]}],"
                        + "'invite':[{'source':'email','name':'Cy','email':'cy@example.com'},"
                        + "{'source':'phoneNumber','name':'Di','phoneNumber':'+4400'},"
                        + "{'source':'twitter','name':'Ed','twitterUserId':9,'twitterScreenName':'ed','profileImageUrl':null},"
                        + "{'source':'lumi','name':'Fay'}]}")).result;

        String body = new String(request.getBody(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("ann@example.com") && body.contains("+441234567"));
        UserSuggestions.FollowSuggestion bob = result.followSuggestions.get(0);
        assertEquals(User.Source.SUGGESTION_EMAIL, bob.source);
        assertFalse(bob.user.following);
        assertEquals(3, result.inviteSuggestions.size());
        UserSuggestions.TwitterInviteSuggestion ed = (UserSuggestions.TwitterInviteSuggestion)
                result.inviteSuggestions.filterBySource(User.Source.SUGGESTION_TWITTER).get(0);
        assertEquals("ed", ed.handle);
        assertNull(ed.profileImageUrl);
    }

    @Test
    public void withoutContactUploadTheContactsBecomeInvitesOnTheDevice() throws Exception {
        List<Contact> contacts = Collections.singletonList(
                new Contact("Ann", Arrays.asList("ann@example.com"), Arrays.asList("+441234567"), false, null));
        UserSuggestionsRequest request = new UserSuggestionsRequest(context, () -> contacts, null, null, null, false);

        UserSuggestionsRequest.Result result = request.parseNetworkResponse(response("{'users':[],'invite':[]}")).result;

        assertFalse(new String(request.getBody(), StandardCharsets.UTF_8).contains("ann@example.com"));
        assertEquals(1, result.inviteSuggestions.filterBySource(User.Source.SUGGESTION_EMAIL).size());
        assertEquals(1, result.inviteSuggestions.filterBySource(User.Source.SUGGESTION_PHONE_NUMBER).size());
    }
}
