package done.lumi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import done.lumi.auth.LumiAuth;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LumiApi as the application builds it, talking to the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LumiApiTest {
    @Rule
    public final AppStart start = new AppStart(null);
    private final LumiApplication app = LumiApplication.getInstance();

    /** Signs up the way the app's onboarding does, which leaves an account with its tokens. */
    private void signUp() {
        AtomicReference<Boolean> done = new AtomicReference<>();
        new RegisterAndBootstrap(app, app.createApi(), app.getTracker(), () -> done.set(true), () -> done.set(false))
                .registerInstantUser();
        AppStart.waitFor(() -> done.get() != null);
        assertTrue(done.get());
    }

    private static List<String> timelineIds() {
        Map<String, String> params = new HashMap<>();
        params.put("items_per_page", "20");
        BricksRequest.BricksResult result = AppStart.answer((api, ok, error) -> api.getTimeline(params, ok, error));
        return Arrays.stream(result.getBricks()).map(Brick::getId).collect(Collectors.toList());
    }

    @Test
    public void instantSignUpCreatesAnAccountWithTheServersUsername() {
        signUp();

        ProfileRequest.ProfileResult profile = AppStart.answer((api, ok, error) -> api.getUserProfile(UserRef.ME, ok, error));
        assertEquals(LumiAuth.getLumiAccount(app).getUsername(app), profile.username);
    }

    @Test
    public void passwordLoginGivesTheUsersTokens() {
        TokenRequest.AuthDetails details = AppStart.answer((api, ok, error) -> api.requestAuthToken("alice@example.com", "alice-pass", ok, error));

        assertEquals("alice", details.username);
        assertNotNull(details.accessToken);
    }

    @Test
    public void pinLoginWorksWithTheRecoveredPin() {
        assertEquals(true, AppStart.<Boolean>answer((api, ok, error) -> api.requestPasswordReset("alice@example.com", ok, error)));

        String pin = start.server.pinFor("alice@example.com");
        TokenRequest.AuthDetails details = AppStart.answer((api, ok, error) -> api.requestPinToken("alice@example.com", pin, ok, error));
        assertEquals("alice", details.username);
    }

    @Test
    public void wrongPasswordShowsTheWrongCredentialsMessage() {
        Object error = AppStart.<TokenRequest.AuthDetails>answer((api, ok, e) -> api.requestAuthToken("alice@example.com", "wrong", ok, e));

        assertEquals(app.getString(R.string.login_error_message),
                LoginActivity.getErrorMessage(app, (VolleyError) error, R.string.login_error_message));
    }

    @Test
    public void followingATopicNarrowsThePersonalTimelineToIt() {
        signUp();
        List<String> before = timelineIds();

        assertEquals(true, AppStart.<Boolean>answer((api, ok, error) ->
                api.followTopics(Collections.singletonList(new Topic("travel", "Travel")), ok, error)));

        List<String> after = timelineIds();
        assertNotEquals(before, after);
        assertTrue(after.contains("p06"));
        assertFalse(after.contains("p01"));
    }

    @Test
    public void aPostedCommentIsListed() {
        signUp();

        assertEquals(true, AppStart.<Boolean>answer((api, ok, error) -> api.postComment("p05", "Worth the early start.", ok, error)));

        List<Comment> comments = AppStart.answer((api, ok, error) -> api.getComments("p05", ok, error));
        assertTrue(comments.stream().anyMatch(c -> c.text.equals("Worth the early start.")));
    }
}
