/*
 * Sends ShareUrlActivity an ACTION_SEND intent the way another app's share would, and reads the
 * toast it answers with. The tests cover a link found inside longer text, the same link shared
 * again as a duplicate, text with no link, and a share by discover hash, which posts that page's
 * URL so a later share of the same URL is a duplicate.
 */
package done.lumi.sharing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.activity.ShareUrlActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A link shared into the app from another app, as the system delivers ACTION_SEND. */
@RunWith(RobolectricTestRunner.class)
public class ShareUrlActivityTest {
    @Rule
    public final AppStart start = new AppStart("alice");

    /** Shares the text and gives the message the app answers with. */
    private static String share(String text, String discoverHash) {
        // Clears earlier toasts so that waiting on the latest one sees only this share's answer.
        ShadowToast.reset();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Added only when given, so plain link shares carry just the text.
        if (discoverHash != null) {
            send.putExtra("done.lumi.intent.extra.DISCOVER_HASH", discoverHash);
        }
        Robolectric.buildActivity(ShareUrlActivity.class, send).setup();
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aSharedLinkIsPostedOnceAndASecondShareIsADuplicate() {
        // Only the URL inside the text is posted, so the bare URL shared next is matched as a
        // duplicate.
        assertEquals(string(R.string.share_url_received_success), share("Worth a look https://news.example/a?x=1 today", null));
        assertEquals(string(R.string.share_url_duplicate_failure), share("https://news.example/a?x=1", null));
    }

    @Test
    public void textWithoutALinkIsNotPosted() {
        assertEquals(string(R.string.share_url_no_url_found), share("no link in here", null));
    }

    @Test
    public void theDiscoverHashSharesThatPagesUrl() {
        assertEquals(string(R.string.share_url_received_success), share(null, "p05"));
        // The hash p05 posted the server's article URL for p05, so sharing that URL is refused as
        // a duplicate.
        assertEquals(string(R.string.share_url_duplicate_failure), share(start.server.url() + "/article/p05", null));
    }
}
