package done.lumi.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.RegisterAndBootstrap;
import done.lumi.auth.LumiAuth;
import done.lumi.server.ApiServer;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The usage event queue on its tape file, sent to the API stand-in by a signed-up user. */
@RunWith(RobolectricTestRunner.class)
public class EventAnalyticsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;
    private boolean serverRunning;
    private LumiApplication app;
    private File queueFile;

    /** Runs the main looper, where Volley answers, until the condition holds or ten seconds pass. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        server = AppStart.server();
        serverRunning = true;
        app = LumiApplication.getInstance();
        queueFile = new File(folder.getRoot(), "events");

        AtomicReference<Boolean> signedUp = new AtomicReference<>();
        new RegisterAndBootstrap(app, app.createApi(), app.getTracker(), () -> signedUp.set(true), () -> signedUp.set(false))
                .registerInstantUser();
        waitFor(() -> signedUp.get() != null);
        assertNotNull(LumiAuth.getLumiAccount(app));
    }

    @After
    public void tearDown() {
        if (serverRunning) {
            server.stop();
        }
    }

    /** Flushes on another thread, as the queue's own thread does, while this one runs the main looper. */
    private void flush(EventAnalytics analytics) throws Exception {
        Future<?> flushed = Executors.newSingleThreadExecutor().submit(() -> {
            analytics.flushNow();
            return null;
        });
        waitFor(flushed::isDone);
        flushed.get();
    }

    @Test
    public void trackedEventsAreSentAndLeaveTheQueue() throws Exception {
        EventAnalytics analytics = EventAnalytics.create(app.createApi(), queueFile);
        analytics.track(new PageSharedEvent("p01"));
        analytics.track(new PageReadEvent("p02", null, 3, 1200L));
        waitFor(() -> analytics.getQueueSize() == 2);

        flush(analytics);

        assertEquals(0, analytics.getQueueSize());
    }

    @Test
    public void eventsThatCannotBeSentStayQueuedInTheFile() throws Exception {
        EventAnalytics analytics = EventAnalytics.create(app.createApi(), queueFile);
        analytics.track(new PageSharedEvent("p01"));
        waitFor(() -> analytics.getQueueSize() == 1);
        server.stop();
        serverRunning = false;

        try {
            flush(analytics);
        } catch (ExecutionException expected) {
            // the send failed
        }

        assertEquals(1, analytics.getQueueSize());
        assertEquals(1, EventAnalytics.create(app.createApi(), queueFile).getQueueSize());
    }
}
