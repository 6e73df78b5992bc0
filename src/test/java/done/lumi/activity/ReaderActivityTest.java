/*
 * Checks the reader as "alice" on a large screen, which is the qualifier set on the class. A story
 * link goes through the launcher to the page's title, site, image and reactions. The like, share
 * and open-original actions are checked, along with an unknown story and a page opened from a
 * brick. Asynchronous results are awaited with AppStart.waitFor, and the like counts are read back
 * from the server.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.api.requests.ReactionsRequest;
import done.lumi.fragment.web.LumiWebViewFragment;
import done.lumi.preferences.LumiPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pages in the reader, as Alice (who follows Bob, a liker of p13). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class ReaderActivityTest {
    @Rule
    public final AppStart start = new AppStart("alice");

    /** Opens the story link from the launcher, once onboarding is done. */
    private static Activity open(String link) throws Exception {
        // Onboarding is marked complete before the launch, because the launch routing reads that
        // flag.
        LumiPreferences.forContext(RuntimeEnvironment.getApplication()).setCompletedOnboarding(true);
        Activity reader = AppStart.launch(link, ReaderActivity.class);
        assertEquals(ReaderActivity.class, reader.getClass());
        return reader;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the brick's reactions from the server and applies them to the brick passed in, so
     * each call refreshes that brick and returns the server's like count.
     */
    private static int serverLikeCount(Brick brick) {
        ReactionsRequest.ReactionsData reactions = AppStart.answer((api, ok, error) -> api.getReactions(brick, ok, error));
        brick.applyReactionsData(reactions);
        return brick.getLikeCount();
    }

    @Test
    public void aStoryLinkShowsThePageWithItsReactions() throws Exception {
        Activity reader = open("lumi://story/p13");

        // Reactions arrive after the page, so the test waits for the like-count text. The null
        // check covers the moment before that view exists.
        AppStart.waitFor(() -> reader.findViewById(R.id.like_count_brick_reaction) != null && text(reader, R.id.like_count_brick_reaction).length() > 0);
        assertEquals("Comet visible to the naked eye this week", text(reader, R.id.page_title));
        assertEquals("Harbour Daily", text(reader, R.id.site_text_view));
        assertTrue(text(reader, R.id.page_subtitle).length() > 0);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.image_view).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reactions_bar_card).getVisibility());
        assertEquals("Bob Okafor", text(reader, R.id.name_brick_reaction));
        // The one like is Bob's, which the class comment gives as the liker of p13, so one name is
        // shown with the "others" label.
        assertEquals("1 like", text(reader, R.id.like_count_brick_reaction));
        assertEquals(reader.getString(R.string.others), text(reader, R.id.like_label_brick_reaction));
    }

    @Test
    public void likeShareAndTheOriginalPage() throws Exception {
        Activity reader = open("lumi://story/p07");
        AppStart.waitFor(() -> reader.findViewById(R.id.page_title) != null && text(reader, R.id.page_title).length() > 0);
        Brick p07 = AppStart.answer((api, ok, error) -> api.getBrick("p07", ok, error));

        reader.findViewById(R.id.like_button_normal).performClick();
        // The first tap likes the page and the second takes the like back; each is confirmed on
        // the server before the next tap.
        AppStart.waitFor(() -> serverLikeCount(p07) == 1);
        reader.findViewById(R.id.like_button_normal).performClick();
        AppStart.waitFor(() -> serverLikeCount(p07) == 0);

        reader.findViewById(R.id.reader_share_button).performClick();
        // Share starts a chooser, and the send intent is inside it as EXTRA_INTENT; its text
        // carries the story hash.
        Intent send = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("p07"));

        reader.findViewById(R.id.snap_button).performClick();
        Menu menu = ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu();
        // The keep action appears only after the snap button is tapped, and it shows up
        // asynchronously.
        AppStart.waitFor(() -> menu.findItem(R.id.action_keep).isVisible());
        menu.performIdentifierAction(R.id.action_keep, 0);
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/article/p07"));
        Activity page = Robolectric.buildActivity(WebPageActivity.class, web).setup().get();
        // The web view is reached through the fragment tagged "REC_FRAGMENT" on the platform
        // fragment manager, not the support one.
        WebView pageView = ((LumiWebViewFragment) page.getFragmentManager().findFragmentByTag("REC_FRAGMENT")).getWebView();
        assertEquals(web.getStringExtra("url"), shadowOf(pageView).getLastLoadedUrl());
    }

    @Test
    public void aStoryTheServerDoesNotKnowShowsNotFound() throws Exception {
        Activity reader = open("lumi://story/nothing-here");

        // A story the server does not know ends in the 404 error view, whose only button is
        // labelled Close.
        AppStart.waitFor(() -> reader.findViewById(R.id.error_title) != null && text(reader, R.id.error_title).length() > 0);
        assertEquals(reader.getString(R.string.page_fragment_404_title), text(reader, R.id.error_title));
        assertEquals(reader.getString(R.string.page_fragment_action_close), text(reader, R.id.error_retry_close_button));
    }

    @Test
    public void aBrickOpensWithItsExtractInline() {
        Brick brick = AppStart.answer((api, ok, error) -> api.getBrick("p07", ok, error));
        // This opens the reader straight from a brick, without the launcher, with a personal
        // timeline type.
        Activity reader = Robolectric.buildActivity(ReaderActivity.class,
                ReaderActivity.createIntent(RuntimeEnvironment.getApplication(), brick, TimelineType.Personal, 3)).setup().get();

        // The extract is loaded as inline HTML through loadDataWithBaseURL, so the test waits
        // until that call has happened.
        AppStart.waitFor(() -> shadowOf((WebView) reader.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        assertEquals("Bees find their way home by the polarised sky", text(reader, R.id.page_title));
        String html = shadowOf((WebView) reader.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Bees find their way home by the polarised sky"));
        // Opened this way, the keep action stays hidden; in the story-link test it appeared only
        // after a snap.
        assertFalse(((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_keep).isVisible());
    }
}
