package done.lumi.timeline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Site;
import done.lumi.server.ApiServer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A like or skip the server refuses (here: a page it doesn't know) is taken back on this device. */
@RunWith(RobolectricTestRunner.class)
public class LikeSkipTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("carol", "carol-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Brick unknownPage() {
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
        AtomicBoolean likeFailed = new AtomicBoolean(), skipFailed = new AtomicBoolean();

        LikeSkip.like(LumiApplication.getInstance().createApi(), TimelineType.Personal, brick, () -> likeFailed.set(true));
        LikeSkip.skip(LumiApplication.getInstance().createApi(), TimelineType.Personal, brick, () -> skipFailed.set(true));
        assertTrue(AppStart.until(() -> likeFailed.get() && skipFailed.get(), 5000));

        assertFalse(LikeSkip.isLiked(brick));
        assertFalse(LikeSkip.isSkipped(brick));
    }
}
