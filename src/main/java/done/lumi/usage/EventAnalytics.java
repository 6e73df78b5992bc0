package done.lumi.usage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.squareup.tape.QueueFile;

import done.lumi.api.LumiApi;
import done.lumi.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class stores events and submits them to the API. It aims to solve two
 * problems, mainly: persistence of events which cannot be submitted due to a technical error,
 * and to submit them in a timely manner while aggregating them if possible. Therefore this object
 * maintains a persistent queue of events to be submitted, which is inspected, flushed and rearmed
 * from a timer.
 */
public class EventAnalytics {
    /**
     * Shared with QueuedEventsReader, which must decode with the same charset used to encode in
     * enqueue.
     */
    static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    static final long DEFAULT_FLUSH_DELAY_MS = TimeUnit.MINUTES.toMillis(5);
    // Timeout after which the request to send events is considered to have failed
    static final long SEND_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

    private final LumiApi api;
    private final QueueFile queue;
    private final Handler handler;
    private final HandlerThread handlerThread;
    private boolean dryRun = false;

    /**
     * Creates a new instance of analytics system using a provided queue file.
     * @param api API handle
     * @param queueFile the filename to persist events to. It is not checked if the file actually
     *                  exists and if the current process can actually access the file to read it
     *                  and store new items. If the file does not exist, it is created. If the
     *                  file cannot be opened, it is deleted and created anew.
     * @throws IOException when the provided file cannot be used and is not recoverable.
     */
    EventAnalytics(LumiApi api, File queueFile) throws IOException {
        this.api = api;

        // Establish a separate thread for handling events since they arrive from different
        // threads. The delayed flush messages are delivered here as well.
        handlerThread = new HandlerThread("EventQueueThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // The handler is bound to the background looper, so enqueue and the message-driven flushes
        // all run on that one thread.
        handler = new EventQueueHandler(this, handlerThread.getLooper());

        // The queue is opened after the handler exists, so a flush message could in principle be
        // queued before the queue field is set; the first flush is only scheduled after it.
        queue = openQueue(queueFile);
        Log.d("EventAnalytics", "Using queue file " + queueFile.getAbsolutePath());
        scheduleFlush(getFlushDelay());
    }

    private static QueueFile openQueue(File queueFile) throws IOException {
        QueueFile q;
        try {
            q = new QueueFile(queueFile);
        } catch (IOException ex) {
            // An unreadable file is discarded together with any events it held; only a failed
            // delete is reported to the caller.
            if (!queueFile.delete()) {
               throw new IOException("Cannot create queue file " + queueFile.getAbsolutePath());
            }
            q = new QueueFile(queueFile);
        }
        return q;
    }

    public static EventAnalytics create(LumiApi api, File queueFile) throws IOException {
        return new EventAnalytics(api, queueFile);
    }

    /**
     * This signals that a new event occurred. This will be stored in the queue file and flushed
     * at the next convenient moment.
     * @param event the event to store
     */
    public void track(AbstractEvent event) {
        Message msg = handler.obtainMessage(EventQueueHandler.EVENT, event);
        handler.sendMessage(msg);
    }

    /**
     * This signals that now would be a good time to flush the queue file.
     */
    public void requestFlush() {
        Log.d("EventAnalytics", "Sending hint to flush the queue.");
        Message msg = handler.obtainMessage(EventQueueHandler.FLUSH);
        handler.sendMessage(msg);
    }

    /**
     * Disables sending of events.
     */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    /**
     * Synchronously flushes this queue.
     */
    public void flushNow()
            throws IOException, InterruptedException, ExecutionException {
        // enqueue locks the same object, so a synchronous flush from another thread cannot
        // interleave with a write.
        synchronized (queue) {
            flush();
        }
    }

    /**
     * @return the maximum delay between flushes
     */
    protected long getFlushDelay() {
        return DEFAULT_FLUSH_DELAY_MS;
    }

    /**
     * @return the number of queued events above which a flush is requested.
     */
    protected long getFlushThreshold() {
        return 100L;
    }

    /**
     * Schedules a (delayed) flush.
     * @param delayMs the maximum time to wait with flushing.
     */
    protected void scheduleFlush(long delayMs) {
        Log.d("EventAnalytics", "Scheduling event flush in " + delayMs + "ms");
        Message msg = handler.obtainMessage(EventQueueHandler.SCHEDULED_FLUSH);
        handler.sendMessageDelayed(msg, delayMs);
    }

    protected boolean isOnline() {
        return NetworkUtils.isConnected();
    }

    /**
     * Flushes the queue and schedules the next flush.
     */
    final void flushAndReschedule() throws IOException, InterruptedException, ExecutionException {
        try {
            flushNow();
        } finally {
            // Always re-schedule the flush job in case errors occur
            scheduleFlush(getFlushDelay());
        }
    }

    final void flush() throws IOException, InterruptedException, ExecutionException {
        // Offline or empty: nothing is read or removed, and events stay queued for the next
        // attempt.
        if (!isOnline()) return;
        if (queue.isEmpty()) return;

        // The size is taken before reading so exactly this many head elements are sent and later
        // removed, even if more arrive meanwhile.
        final int count = getQueueSize();
        final JSONArray eventsBatch = new JSONArray();

        queue.forEach(new QueuedEventsReader(eventsBatch, count));

        if (dryRun) {
            Log.i("EventAnalytics",
                    "Dry run enabled, would have sent " + eventsBatch.length() + " events");
        } else {
            boolean success = sendEvents(eventsBatch);
                // On a failed send nothing is removed, so the same events are resent on the next
                // flush.
                if (!success) return;
        }

        // All events have been sent presumably so remove them from queue
        for (int i = 0; i < count; i++) {
            queue.remove();
        }
    }

    private boolean sendEvents(JSONArray events) throws InterruptedException, ExecutionException {
        boolean success;
        RequestFuture<Boolean> future = api.postEvents(events);
        try {
            // Only a timeout counts as failure here; an execution error propagates to the handler
            // and also leaves the queue untouched.
            future.get(SEND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            success = true;
        } catch (TimeoutException e) {
            Log.w("EventAnalytics", "Failed to send events", e);
            success = false;
        }
        return success;
    }

    /**
     * Stores a new event in the queue. This method will block until the event could be written.
     * @param event the event to store. May not be null.
     * @throws IOException when the event could not be stored.
     */
    void enqueue(AbstractEvent event) throws IOException, JSONException {
        synchronized (queue) {
            // Caps the queue at 500 entries by dropping the oldest one before each add at the
            // limit.
            if (getQueueSize() >= 500) {
                Log.e("EventAnalytics", "Queue is at max capacity, dropping old messages.");
                queue.remove();
            }
            queue.add(event.toJson().toString().getBytes(UTF8_CHARSET));
            Log.d("EventAnalytics", "Event added to queue: " + event);
        }

        // Checked outside the lock; with the default threshold of 100 a flush is requested for
        // every event once 101 or more are queued.
        if (getQueueSize() > getFlushThreshold()) {
            requestFlush();
        }
    }

    int getQueueSize() {
        return queue.size();
    }
}
