/*
 * Robolectric tests of the social timeline. Friends' likes arrive as swipe cards, read through
 * Cards, and the toolbar's notifications icon switches between a "new" drawable and a plain one.
 * An empty timeline offers a find-friends button instead. To act as another user, the class speaks
 * HTTP straight to the rule's test server: it gets a token with a password grant and then posts
 * with that token. DrawerLayout advances its slide only while it is drawn, so slideDrawer keeps
 * drawing the window until the drawer settles.
 */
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
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.activity.FindFriendsActivity;
import done.lumi.gcm.handler.SyncNotificationsHandler;
import done.lumi.preferences.LumiPreferences;
import done.lumi.swipe.SwipeableItem;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The social timeline: stories that the people a user follows liked. */
@RunWith(RobolectricTestRunner.class)
public class SocialActivityTest {
    /**
     * Built with null, so each test signs in on its own.
     */
    @Rule
    public final AppStart start = new AppStart(null);

    private static Activity open() {
        // setup() takes the activity through create, start and resume, and the intent carries the
        // application as its context.
        return Robolectric.buildActivity(SocialActivity.class, new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class))
                .setup().get();
    }

    private static int notificationIcon(Activity activity) {
        // Compares icons by the resource they were created from, because two Drawable objects
        // cannot be compared by the image they show.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.notifications);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /** Draws the window, as the screen does, until the drawer has slid open or shut. */
    private static void slideDrawer(Activity activity, boolean open) {
        // The one-pixel bitmap only gives the canvas something to draw into; what matters is that
        // drawing happens at all.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        DrawerLayout drawer = ((SwipeContainerActivity) activity).getDrawerLayout();
        AppStart.waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            // Opening waits for the drawer to be fully open. Closing waits until no part of the
            // drawer is visible, which is stricter than merely being not open.
            return open ? drawer.isDrawerOpen(Gravity.RIGHT) : !drawer.isDrawerVisible(Gravity.RIGHT);
        });
    }

    /** Sends one request to the server as another seeded user, as that user's own app would. */
    private void as(String username, String path, String body) throws Exception {
        // First posts a password grant where the password is the username plus "-pass" (for
        // example "bob" and "bob-pass"), then parses the JSON reply and uses it as the token for
        // the real request.
        post(path, new JSONObject(post("/1/token", null, "grant_type=password&username=" + username + "&password=" + username + "-pass")), body);
    }

    private String post(String path, JSONObject token, String body) throws Exception {
        // The base URL comes from the server that the AppStart rule runs.
        HttpURLConnection connection = (HttpURLConnection) new URL(start.server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (token != null) {
            // optString yields an empty string for a missing field, so a reply without a token
            // still sends both headers, only empty.
            connection.setRequestProperty("Authorization", "Bearer " + token.optString("access_token"));
            connection.setRequestProperty("Ghost", token.optString("ghost_token"));
        }
        // The body is written and closed before the response is read; getInputStream throws on an
        // HTTP error status, which makes a refused request fail the test.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void friendsLikesComeAsCardsAndTheIconTellsOfNotificationsNotSeenYet() throws Exception {
        AppStart.signIn("alice");
        Activity social = open();
        // Carol liked p40 last; Alice follows her.
        Cards.waitForStory(social);
        assertEquals("p40", topStory(social));
        // The first notifications are new to her.
        AppStart.waitFor(() -> notificationIcon(social) == R.drawable.ic_notifications_new);

        ((Toolbar) social.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.notifications, 0);
        slideDrawer(social, true);
        // Opening the drawer counts as seeing the notifications: the icon turns back to plain and
        // the pending flag is cleared.
        assertEquals(R.drawable.ic_notifications, notificationIcon(social));
        assertFalse(LumiPreferences.forContext(social).isNotificationPending());
        ((SwipeContainerActivity) social).getDrawerLayout().closeDrawer(Gravity.RIGHT);
        slideDrawer(social, false);

        // Bob comments on a story Alice liked, and the push to sync notifications comes.
        as("bob", "/1/page/p01/comments", "{\"action\":\"comment\",\"comment\":\"Went there too.\"}");
        // The handler is called directly, with nulls in place of a real push message; the sync it
        // starts is asynchronous, so the test waits for the icon to change.
        new SyncNotificationsHandler().handle(social, null, null);
        AppStart.waitFor(() -> notificationIcon(social) == R.drawable.ic_notifications_new);
        assertTrue(LumiPreferences.forContext(social).isNotificationPending());
    }

    @Test
    public void anEmptySocialTimelineLeadsToFindingFriendsAndThenShowsTheirLikes() throws Exception {
        AppStart.signIn("carol");
        Activity social = open();
        AppStart.waitFor(() -> top(social) != null);
        // An empty timeline produces a single card of the EMPTY type rather than no card at all.
        assertEquals(SwipeableItem.EMPTY, top(social).type);

        social.findViewById(R.id.find_friends_btn).performClick();
        Intent started = shadowOf(social).getNextStartedActivityForResult().intent;
        assertEquals(FindFriendsActivity.class.getName(), started.getComponent().getClassName());

        // On the find friends screen Carol follows Bob (user 2).
        AppStart.<Boolean>answer((api, ok, error) -> api.followUser(2, ok, error));
        // Feeding RESULT_OK back as if the find-friends screen had finished makes the timeline
        // reload, and it now holds the likes of the newly followed user.
        shadowOf(social).receiveResult(started, Activity.RESULT_OK, null);
        Cards.waitForStory(social);
        assertEquals("p33", topStory(social));
    }
}
