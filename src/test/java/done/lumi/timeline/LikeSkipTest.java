/*
 * Checks that a like and a skip the server refuses are taken back on the device and reported.
 * unknownPage builds a full page whose id the server does not know. LikeSkip.like and skip are
 * sent for it, each with a failure callback that sets a flag. Once both flags are set, the page
 * must be neither liked nor skipped.
 */
package done.lumi.timeline;

import static org.junit.Assert.assertFalse;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Site;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A like or skip the server refuses (here: a page it doesn't know) is taken back on this device. */
@RunWith(RobolectricTestRunner.class)
public class LikeSkipTest {
    @Rule
    public final AppStart start = new AppStart("carol");

    private static Brick unknownPage() {
        // Every field is filled so that only the id, "gone", makes the server refuse it.
        Brick brick = new Brick();
        brick.setId("gone");
        brick.setDateRecommended("20240101000000");
        brick.setSite(new Site("www.harbourdaily.example", "Harbour Daily"));
        brick.setUrl("https://www.harbourdaily.example/gone");
        brick.setLumiUrl("https://site-one.example/p/gone");
        brick.setTopics(new ArrayList<>());
        brick.setTitle("Gone");
        brick.setExtract("");
        brick.setBodyHtml("");
        return brick;
    }

    @Test
    public void aRefusedLikeOrSkipIsUndoneAndReported() {
        Brick brick = unknownPage();
        // Atomic so the values set in the callbacks are seen by the waiting test.
        AtomicBoolean likeFailed = new AtomicBoolean(), skipFailed = new AtomicBoolean();

        LikeSkip.like(LumiApplication.getInstance().createApi(), TimelineType.Personal, brick, () -> likeFailed.set(true));
        LikeSkip.skip(LumiApplication.getInstance().createApi(), TimelineType.Personal, brick, () -> skipFailed.set(true));
        // Both failures are waited for before the local state is checked.
        AppStart.waitFor(() -> likeFailed.get() && skipFailed.get());

        assertFalse(LikeSkip.isLiked(brick));
        assertFalse(LikeSkip.isSkipped(brick));
    }
}
