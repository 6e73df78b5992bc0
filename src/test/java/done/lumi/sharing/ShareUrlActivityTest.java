package done.lumi.sharing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.activity.ShareUrlActivity;
import done.lumi.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A link shared into the app from another app, as the system delivers ACTION_SEND. */
@RunWith(RobolectricTestRunner.class)
public class ShareUrlActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("alice", "alice-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String share(Intent intent) {
        ShadowToast.reset();
        Robolectric.buildActivity(ShareUrlActivity.class, intent).setup();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppStart.settle(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent sendText(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aSharedLinkIsPostedOnceAndASecondShareIsADuplicate() {
        assertEquals(string(R.string.share_url_received_success), share(sendText("Worth a look https://news.example/a?x=1 today")));
        assertEquals(string(R.string.share_url_duplicate_failure), share(sendText("https://news.example/a?x=1")));
    }

    @Test
    public void textWithoutALinkIsNotPosted() {
        assertEquals(string(R.string.share_url_no_url_found), share(sendText("no link in here")));
    }

    @Test
    public void theDiscoverHashSharesThatPagesUrl() {
        Intent intent = sendText(null).putExtra("done.lumi.intent.extra.DISCOVER_HASH", "p05");
        assertEquals(string(R.string.share_url_received_success), share(intent));
        assertEquals(string(R.string.share_url_duplicate_failure), share(sendText(server.url() + "/article/p05")));
    }
}
