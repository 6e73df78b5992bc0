/*
 * Checks that EventAnalytics keeps tracked events in a queue backed by a file in a temporary
 * folder. The queue empties after flushNow succeeds, and it keeps the event, also in the file,
 * when the send fails because the server has been stopped. Each test waits for the queue to reach
 * the tracked count before it flushes.
 */
package done.lumi.usage;

import static org.junit.Assert.assertEquals;

import done.lumi.AppStart;
import done.lumi.LumiApplication;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The usage event queue on its tape file, sent to the API stand-in as Alice. */
@RunWith(RobolectricTestRunner.class)
public class EventAnalyticsTest {
    @Rule
    public final AppStart start = new AppStart("alice");
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Flushes on another thread, as the queue's own thread does, while this one runs the main looper. */
    private static void flush(EventAnalytics analytics) {
        // Exceptions from flushNow are swallowed, so each test judges the outcome only from the
        // queue size afterwards.
        AppStart.aside(() -> {
            try {
                analytics.flushNow();
            } catch (Exception e) {
                // the send failed
            }
        });
    }

    @Test
    public void trackedEventsAreSentAndLeaveTheQueue() throws Exception {
        EventAnalytics analytics = EventAnalytics.create(LumiApplication.getInstance().createApi(), new File(folder.getRoot(), "events"));
        analytics.track(new PageSharedEvent("p01"));
        analytics.track(new PageReadEvent("p02", null, 3, 1200L));
        AppStart.waitFor(() -> analytics.getQueueSize() == 2);

        flush(analytics);

        assertEquals(0, analytics.getQueueSize());
    }

    @Test
    public void eventsThatCannotBeSentStayQueuedInTheFile() throws Exception {
        File queueFile = new File(folder.getRoot(), "events");
        EventAnalytics analytics = EventAnalytics.create(LumiApplication.getInstance().createApi(), queueFile);
        analytics.track(new PageSharedEvent("p01"));
        AppStart.waitFor(() -> analytics.getQueueSize() == 1);
        // With the server stopped the send fails, so the event must stay queued.
        start.server.stop();

        flush(analytics);

        assertEquals(1, analytics.getQueueSize());
        // A second EventAnalytics opened on the same file sees the one event, which shows the
        // queue lives in the file and not only in memory.
        assertEquals(1, EventAnalytics.create(LumiApplication.getInstance().createApi(), queueFile).getQueueSize());
    }
}
