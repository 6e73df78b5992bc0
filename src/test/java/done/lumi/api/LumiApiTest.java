package done.lumi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.RegisterAndBootstrap;
import done.lumi.activity.LoginActivity;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Comment;
import done.lumi.api.data.Topic;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.BricksRequest;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.api.requests.TokenRequest;
import done.lumi.auth.LumiAccount;
import done.lumi.auth.LumiAuth;
import done.lumi.server.ApiServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LumiApi as the application builds it, talking to the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LumiApiTest {
    private ApiServer server;
    private LumiApplication app;
    private LumiApi api;

    @Before
    public void setUp() {
        server = AppStart.server();
        app = LumiApplication.getInstance();
        api = app.createApi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until a listener has answered, for at most ten seconds. */
    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /** Signs up the way the app's onboarding does, which leaves an account with its tokens. */
    private LumiAccount signUp() throws InterruptedException {
        AtomicReference<Object> done = new AtomicReference<>();
        new RegisterAndBootstrap(app, api, app.getTracker(), () -> done.set(true), () -> done.set(false))
                .registerInstantUser();
        assertEquals(true, await(done));
        return LumiAuth.getLumiAccount(app);
    }

    private List<String> timelineIds() throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("items_per_page", "20");
        api.getTimeline(params, r -> {
            if (!r.isFromCache())
                result.set(r);
        }, result::set);
        List<String> ids = new ArrayList<>();
        for (Brick brick : ((BricksRequest.BricksResult) await(result)).getBricks())
            ids.add(brick.getId());
        return ids;
    }

    @Test
    public void instantSignUpCreatesAnAccountWithTheServersUsername() throws Exception {
        LumiAccount account = signUp();

        assertNotNull(account);
        AtomicReference<Object> profile = new AtomicReference<>();
        api.getUserProfile(UserRef.ME, profile::set, profile::set);
        assertEquals(account.getUsername(app), ((ProfileRequest.ProfileResult) await(profile)).username);
    }

    @Test
    public void passwordLoginGivesTheUsersTokens() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        api.requestAuthToken("alice@example.com", "alice-pass", result::set, result::set);

        TokenRequest.AuthDetails details = (TokenRequest.AuthDetails) await(result);
        assertEquals("alice", details.username);
        assertNotNull(details.accessToken);
    }

    @Test
    public void pinLoginWorksWithTheRecoveredPin() throws Exception {
        AtomicReference<Object> reset = new AtomicReference<>();
        api.requestPasswordReset("alice@example.com", reset::set, reset::set);
        assertEquals(true, await(reset));

        AtomicReference<Object> result = new AtomicReference<>();
        api.requestPinToken("alice@example.com", server.pinFor("alice@example.com"), result::set, result::set);
        assertEquals("alice", ((TokenRequest.AuthDetails) await(result)).username);
    }

    @Test
    public void wrongPasswordShowsTheWrongCredentialsMessage() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        api.requestAuthToken("alice@example.com", "wrong", result::set, result::set);

        VolleyError error = (VolleyError) await(result);
        assertEquals(app.getString(R.string.login_error_message),
                LoginActivity.getErrorMessage(app, error, R.string.login_error_message));
    }

    @Test
    public void followingATopicNarrowsThePersonalTimelineToIt() throws Exception {
        signUp();
        List<String> before = timelineIds();

        AtomicReference<Object> followed = new AtomicReference<>();
        api.followTopics(Collections.singletonList(new Topic("travel", "Travel")), followed::set, followed::set);
        assertEquals(true, await(followed));

        List<String> after = timelineIds();
        assertNotEquals(before, after);
        assertTrue(after.contains("p06"));
        assertFalse(after.contains("p01"));
    }

    @Test
    public void aPostedCommentIsListed() throws Exception {
        signUp();
        AtomicReference<Object> posted = new AtomicReference<>();
        api.postComment("p05", "Worth the early start.", posted::set, posted::set);
        assertEquals(true, await(posted));

        AtomicReference<Object> comments = new AtomicReference<>();
        api.getComments("p05", comments::set, comments::set);
        @SuppressWarnings("unchecked")
        List<Comment> list = (List<Comment>) await(comments);
        assertTrue(list.stream().anyMatch(c -> c.text.equals("Worth the early start.")));
    }
}
