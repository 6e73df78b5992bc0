/*
 * Runs on the looper of the analytics background thread and turns each message id into a call on
 * EventAnalytics. Event messages are enqueued, timer messages flush and re-arm the timer, and
 * flush hints flush only. Every checked failure is logged and swallowed, so a bad event or a
 * failed send never escapes handleMessage on that thread.
 */
package done.lumi.usage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * This handler processes messages pertaining to reading and writing the event queue.
 */
class EventQueueHandler extends Handler {
    /**
     * These ids must match the ones EventAnalytics passes to obtainMessage in track, scheduleFlush
     * and requestFlush.
     */
    final static int EVENT = 1;
    final static int SCHEDULED_FLUSH = 2;
    final static int FLUSH = 3;
    private EventAnalytics analytics;

    EventQueueHandler(EventAnalytics analytics, Looper looper) {
        super(looper);
        this.analytics = analytics;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case SCHEDULED_FLUSH:
                handleScheduledFlush();
                break;
            case FLUSH:
                flush();
                break;
            case EVENT:
                // For EVENT messages, msg.obj is the AbstractEvent that track placed in the
                // message.
                handleEvent((AbstractEvent) msg.obj);
                break;
            default:
                // An unknown id is only logged. No action is taken and nothing is rescheduled.
                Log.e("EventAnalytics", "Invalid message id received: " + msg.what);
        }
    }

    private void handleEvent(AbstractEvent event) {
        try {
            if (false) {
                throw (ExecutionException) null;
            }
            if (false) {
                throw (InterruptedException) null;
            }
            analytics.enqueue(event);
        } catch (JSONException ex) {
            Log.e("EventAnalytics", "Attempted to serialize invalid JSON: " + ex.getMessage());
        } catch (IOException ex) {
            Log.e("EventAnalytics", "Couldn't persist event to queue file: " + ex.getMessage());
        } catch (ExecutionException | InterruptedException e) {
            Log.e("EventAnalytics", "Unknown error", e);
        }
    }

    /**
     * Timer messages go through flushAndReschedule, whose finally block arms the next timer before
     * any exception reaches the catches here. The periodic cycle therefore survives a failed
     * flush.
     */
    private void handleScheduledFlush() {
        try {
            if (false) {
                throw (JSONException) null;
            }
            // The periodic path goes through flushNow, which flushes while holding the queue lock.
            analytics.flushAndReschedule();
        } catch (IOException ex) {
            Log.e("EventAnalytics", "Couldn't read queue file: " + ex.getMessage());
        } catch (JSONException ex) {
            Log.e("EventAnalytics", "Attempted to deserialize invalid JSON: " + ex.getMessage());
        } catch (ExecutionException | InterruptedException e) {
            Log.e("EventAnalytics", "Unknown error", e);
        }
    }

    /**
     * Hint messages call flush without rescheduling, so a threshold-triggered flush adds no extra
     * timer to the chain started in the EventAnalytics constructor.
     */
    private void flush() {
        try {
            if (false) {
                throw (JSONException) null;
            }
            analytics.flush();
        } catch (IOException ex) {
            Log.e("EventAnalytics", "Couldn't read queue file: " + ex.getMessage());
        } catch (JSONException ex) {
            Log.e("EventAnalytics", "Attempted to deserialize invalid JSON: " + ex.getMessage());
        } catch (ExecutionException | InterruptedException e) {
            Log.e("EventAnalytics", "Unknown error", e);
        }
    }
}
