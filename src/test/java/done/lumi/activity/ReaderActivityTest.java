package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.fragment.web.LumiWebViewFragment;
import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Story links opened from the launcher, as Alice (who follows Bob, a liker of p13). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class ReaderActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("alice", "alice-pass");
        LumiPreferences.forContext(RuntimeEnvironment.getApplication()).setCompletedOnboarding(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity open(String link) throws Exception {
        Activity reader = AppStart.launch(AppStart.launcher(link), 2000);
        assertEquals(ReaderActivity.class, reader.getClass());
        AppStart.settle(1500);
        return reader;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int serverLikeCount(String id) {
        Brick brick = new Brick();
        brick.setId(id);
        AtomicReference<Object> result = new AtomicReference<>();
        LumiApplication.getInstance().getRequestQueue().getCache().clear();
        LumiApplication.getInstance().createApi().getReactions(brick, result::set, result::set);
        for (long end = System.currentTimeMillis() + 5000; result.get() == null && System.currentTimeMillis() < end; ) {
            AppStart.settle(50);
        }
        brick.applyReactionsData((done.lumi.api.requests.ReactionsRequest.ReactionsData) result.get());
        return brick.getLikeCount();
    }

    @Test
    public void aStoryLinkShowsThePageWithItsReactions() throws Exception {
        Activity reader = open("lumi://story/p13");

        assertEquals("Comet visible to the naked eye this week", text(reader, R.id.page_title));
        assertEquals("Harbour Daily", text(reader, R.id.site_text_view));
        assertTrue(text(reader, R.id.page_subtitle).length() > 0);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.image_view).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reactions_bar_card).getVisibility());
        assertEquals("Bob Okafor", text(reader, R.id.name_brick_reaction));
        assertEquals("1 like", text(reader, R.id.like_count_brick_reaction));
        assertEquals(reader.getString(R.string.others), text(reader, R.id.like_label_brick_reaction));
    }

    @Test
    public void likeShareAndTheOriginalPage() throws Exception {
        Activity reader = open("lumi://story/p07");

        reader.findViewById(R.id.like_button_normal).performClick();
        AppStart.settle(1000);
        assertEquals(1, serverLikeCount("p07"));
        reader.findViewById(R.id.like_button_normal).performClick();
        AppStart.settle(1000);
        assertEquals(0, serverLikeCount("p07"));

        reader.findViewById(R.id.reader_share_button).performClick();
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("p07"));

        reader.findViewById(R.id.snap_button).performClick();
        AppStart.settle(1000);
        MenuItem original = ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_keep);
        assertTrue(original.isVisible());
        ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_keep, 0);
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/article/p07"));
        Activity page = Robolectric.buildActivity(WebPageActivity.class, web).setup().get();
        WebView pageView = ((LumiWebViewFragment) page.getFragmentManager().findFragmentByTag("REC_FRAGMENT")).getWebView();
        assertEquals(web.getStringExtra("url"), shadowOf(pageView).getLastLoadedUrl());
    }

    @Test
    public void aStoryTheServerDoesNotKnowShowsNotFound() throws Exception {
        Activity reader = open("lumi://story/nothing-here");

        assertEquals(reader.getString(R.string.page_fragment_404_title), text(reader, R.id.error_title));
        assertEquals(reader.getString(R.string.page_fragment_action_close), text(reader, R.id.error_retry_close_button));
    }

    @Test
    public void aBrickOpensWithItsExtractInline() {
        AtomicReference<Object> result = new AtomicReference<>();
        LumiApplication.getInstance().createApi().getBrick("p07", result::set, result::set);
        AppStart.until(() -> result.get() != null, 5000);
        Activity reader = Robolectric.buildActivity(ReaderActivity.class,
                ReaderActivity.createIntent(RuntimeEnvironment.getApplication(), (Brick) result.get(), TimelineType.Personal, 3)).setup().get();
        AppStart.settle(1000);

        assertEquals("Bees find their way home by the polarised sky", text(reader, R.id.page_title));
        String html = shadowOf((WebView) reader.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Bees find their way home by the polarised sky"));
        assertFalse(((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_keep).isVisible());
    }
}
