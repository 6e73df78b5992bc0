package done.lumi.activity.swipe;

import static done.lumi.activity.swipe.Cards.top;
import static done.lumi.activity.swipe.Cards.topStory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.activity.FindFriendsActivity;
import done.lumi.gcm.handler.SyncNotificationsHandler;
import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;
import done.lumi.swipe.SwipeableItem;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The social timeline: stories that the people a user follows liked. */
@RunWith(RobolectricTestRunner.class)
public class SocialActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity open() {
        return Robolectric.buildActivity(SocialActivity.class, new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class))
                .setup().get();
    }

    private static int notificationIcon(Activity activity) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.notifications);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /** Runs the drawer's slide, which moves on as the window is drawn. */
    private static void slideDrawer(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            AppStart.settle(20);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Sends one request to the server as another seeded user, as that user's own app would. */
    private String as(String username, String password, String path, String body) throws Exception {
        JSONObject token = new JSONObject(send("POST", "/1/token", null,
                "grant_type=password&username=" + username + "&password=" + password));
        return send("POST", path, token, body);
    }

    private String send(String method, String path, JSONObject token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token.optString("access_token"));
            connection.setRequestProperty("Ghost", token.optString("ghost_token"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void friendsLikesComeAsCardsAndTheIconTellsOfNotificationsNotSeenYet() throws Exception {
        AppStart.signIn("alice", "alice-pass");
        Activity social = open();
        // Carol liked p40 last; Alice follows her.
        Cards.waitForStory(social);
        assertEquals("p40", topStory(social));
        // The first notifications are new to her.
        assertTrue(AppStart.until(() -> notificationIcon(social) == R.drawable.ic_notifications_new, 10_000));

        ((Toolbar) social.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.notifications, 0);
        slideDrawer(social);
        assertTrue(((SwipeContainerActivity) social).getDrawerLayout().isDrawerOpen(Gravity.RIGHT));
        assertEquals(R.drawable.ic_notifications, notificationIcon(social));
        assertFalse(LumiPreferences.forContext(social).isNotificationPending());
        ((SwipeContainerActivity) social).getDrawerLayout().closeDrawer(Gravity.RIGHT);
        slideDrawer(social);

        // Bob comments on a story Alice liked, and the push to sync notifications comes.
        as("bob", "bob-pass", "/1/page/p01/comments", "{\"action\":\"comment\",\"comment\":\"Went there too.\"}");
        new SyncNotificationsHandler().handle(social, null, null);
        assertTrue(AppStart.until(() -> notificationIcon(social) == R.drawable.ic_notifications_new, 10_000));
        assertTrue(LumiPreferences.forContext(social).isNotificationPending());
    }

    @Test
    public void anEmptySocialTimelineLeadsToFindingFriendsAndThenShowsTheirLikes() throws Exception {
        AppStart.signIn("carol", "carol-pass");
        Activity social = open();
        assertTrue(AppStart.until(() -> top(social) != null, 10_000));
        assertEquals(SwipeableItem.EMPTY, top(social).type);

        social.findViewById(R.id.find_friends_btn).performClick();
        Intent started = shadowOf(social).getNextStartedActivityForResult().intent;
        assertEquals(FindFriendsActivity.class.getName(), started.getComponent().getClassName());

        // On the find friends screen Carol follows Bob (user 2).
        as("carol", "carol-pass", "/1/user/me/follows", "{\"action\":\"follow\",\"userId\":2}");
        shadowOf(social).receiveResult(started, Activity.RESULT_OK, null);
        Cards.waitForStory(social);
        assertEquals("p33", topStory(social));
    }
}
