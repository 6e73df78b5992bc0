/*
 * Robolectric tests of the swipe card reader for the signed-in user "alice", driven through the
 * Cards helpers and through answers that AppStart posts to its test server. Each test sets
 * preference counters before opening MainActivity, because those counters decide which tutorial,
 * follow-friends and share-profile cards join the stack. The tests then swipe, click banner and
 * card buttons, and wait for server reactions, started activities, dialogs or tracker hits. Two
 * tests change what the server returns partway through: one follows a topic, the other points the
 * app at a bad URL and then back.
 */
package done.lumi.activity.swipe;

import static done.lumi.activity.swipe.Cards.myReaction;
import static done.lumi.activity.swipe.Cards.swipe;
import static done.lumi.activity.swipe.Cards.top;
import static done.lumi.activity.swipe.Cards.topStory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.Tracker;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.FollowSuggestionsActivity;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.Topic;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.PopupPreferences;
import done.lumi.swipe.SwipeableItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The swipe reader over Alice's timeline (science and travel). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppStart start = new AppStart("alice");
    private LumiPreferences preferences;

    @Before
    public void setUp() {
        // Tests preset and read the like and skip counters through this.
        preferences = LumiPreferences.forContext(RuntimeEnvironment.getApplication());
        // "Don't show again" on the share-profile card, which otherwise follows every card at 0 likes.
        PopupPreferences.forContext(RuntimeEnvironment.getApplication()).setShareProfileLastDisplayEnabled(false);
    }

    /**
     * Builds MainActivity through its full Robolectric setup with an explicit intent and returns
     * the live activity.
     */
    private static Activity open() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
                .setup().get();
    }

    /** Alice has swiped before, so no tutorial cards come first. */
    private void skipTutorials() {
        // Any count above zero stands for earlier swipes; when both counts are zero, the first
        // test sees the likes tutorial card on top.
        preferences.setLikeSwipesCount(1);
        preferences.setSkipSwipesCount(1);
    }

    @Test
    public void aRightSwipeLikesALeftSwipeSkipsAndTheUndoBarBringsTheSkipBack() {
        Activity main = open();
        // Without skipTutorials the stack opens on two tutorial cards: a right swipe gets past the
        // first, a left swipe past the second, and then the stories follow.
        assertEquals(SwipeableItem.LIKES_TUTORIAL_ON, top(main).type);
        swipe(main, true);
        assertEquals(SwipeableItem.LIKES_TUTORIAL_OFF, top(main).type);
        swipe(main, false);
        Cards.waitForStory(main);
        assertEquals("p37", topStory(main));
        // The adapter's first view is the top card, so this title belongs to p37.
        TextView title = Cards.stack(main).getAdapter().getFirstView().findViewById(R.id.page_title);
        assertEquals("Glacier retreat measured with old postcards", title.getText().toString());

        swipe(main, true);
        assertEquals("p36", topStory(main));
        // The reaction reaches the server asynchronously, so the test waits for it instead of
        // asserting at once.
        AppStart.waitFor(() -> myReaction("p37") == Reaction.Action.LIKE);
        assertEquals(1, preferences.getLikesCount());

        swipe(main, false);
        assertEquals("p31", topStory(main));
        assertEquals("Skipped", ((TextView) main.findViewById(R.id.banner_title)).getText().toString());
        assertEquals("UNDO", ((TextView) main.findViewById(R.id.banner_undo_share)).getText().toString());
        AppStart.waitFor(() -> myReaction("p36") == Reaction.Action.SKIP);

        // Undo puts p36 back on top and removes the skip on the server, and the skip count reads 0
        // again.
        main.findViewById(R.id.banner_undo_share).performClick();
        AppStart.waitFor(() -> "p36".equals(topStory(main)));
        AppStart.waitFor(() -> myReaction("p36") == null);
        assertEquals(0, preferences.getSkipsCount());
    }

    @Test
    public void runningLowOnCardsLoadsMore() {
        skipTutorials();
        // Alice skipped all but five of her stories elsewhere.
        for (String id : new String[] {"p06", "p07", "p12", "p18", "p19", "p25"}) {
            // Only the id is set, since the skip refers to the story by it; answer posts it and
            // takes the server's Boolean reply.
            Brick brick = new Brick();
            brick.setId(id);
            AppStart.<Boolean>answer((api, ok, error) -> api.postBrickAction(brick, "skip", System.currentTimeMillis(), null, ok, error));
        }
        Activity main = open();
        Cards.waitForStory(main);
        // Five cards are loaded at this point.
        assertEquals(5, Cards.stack(main).getAdapter().getItemCount());

        // Meanwhile she follows culture, so the server has more for her.
        AppStart.<Boolean>answer((api, ok, error) -> api.followTopics(Collections.singletonList(new Topic("culture", "Culture")), ok, error));

        swipe(main, false);
        // One left swipe leaves four of the five, so 4 + 7 shows that another batch of seven came
        // in after the server gained culture stories.
        AppStart.waitFor(() -> Cards.stack(main).getAdapter().getItemCount() == 4 + 7);
        assertEquals("p36", topStory(main));
    }

    @Test
    public void theFollowFriendsCardComesAtTwentyFiveLikesAndLeadsToFollowingAndCongratulations() {
        skipTutorials();
        // From 24, the right swipe below brings likes to 25, and the follow-friends card then
        // appears after the next story, p36.
        preferences.setLikesCount(24);
        Activity main = open();
        Cards.waitForStory(main);

        swipe(main, true);
        assertEquals("p36", topStory(main));
        swipe(main, false);
        assertEquals(SwipeableItem.FOLLOW_FRIENDS_INTERSTITIAL, top(main).type);
        // A left swipe does not dismiss this card; only its buttons move on.
        swipe(main, false);
        assertEquals("a blocked card stays", SwipeableItem.FOLLOW_FRIENDS_INTERSTITIAL, top(main).type);

        main.findViewById(R.id.btn_invite_friends).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FollowSuggestionsActivity.class.getName(), started.getComponent().getClassName());
        // Returning RESULT_OK to the activity stands in for friends being followed, and a
        // congratulations card then replaces the interstitial.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        AppStart.waitFor(() -> top(main).type == SwipeableItem.FOLLOW_FRIENDS_CONGRATS);
        assertEquals(1, PopupPreferences.forContext(main).getFollowFriendsDisplayCount());

        // Done dismisses the congratulations card, and the story p31 comes up next.
        main.findViewById(R.id.btn_done).performClick();
        AppStart.waitFor(() -> "p31".equals(topStory(main)));
    }

    @Test
    public void theTwitterExpiredDialogsNotNowButtonPutsItOff() {
        skipTutorials();
        // As a push that Twitter let go of Alice's account leaves it.
        PopupPreferences.forContext(RuntimeEnvironment.getApplication()).scheduleReAuthPopup();
        Activity main = open();
        Cards.waitForStory(main);
        // The re-auth popup scheduled above is shown once stories load, so the latest dialog is
        // that popup.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        Tracker tracker = LumiApplication.getInstance().getTracker();

        assertEquals("Reconnect", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("Not now", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // The last tracker hit records the "Not now" choice.
        List<Map<String, String>> hits = tracker.getHits();
        assertEquals("twitter auth expired popup ignored for later", hits.get(hits.size() - 1).get("action"));
    }

    @Test
    public void aFailedLoadShowsTheErrorAndRetryLoads() {
        skipTutorials();
        // The load fails at this URL, and the error panel with the unexpected-error title and no
        // cards shows it.
        AppStart.pointAt(start.server.url() + "/nowhere");
        Activity main = open();
        View error = main.findViewById(R.id.error_panel);
        AppStart.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.error_unexpected), ((TextView) main.findViewById(R.id.error_title)).getText().toString());
        assertNull(top(main));

        // Restoring the server URL lets retry load stories, hide the panel and show p37 on top.
        AppStart.pointAt(start.server.url());
        main.findViewById(R.id.retryButton).performClick();
        Cards.waitForStory(main);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("p37", topStory(main));
    }
}
