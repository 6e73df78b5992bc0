package done.lumi.usage;

import android.util.Log;

import com.squareup.tape.QueueFile.ElementReader;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads from a tape queue into an array so it can be sent to the server.
 */
class QueuedEventsReader implements ElementReader {
    /**
     * Filled in place, so the caller sees the parsed events after the queue read returns.
     */
    private final JSONArray array;
    private final int maxCount;
    private int readCount = 0;

    public QueuedEventsReader(JSONArray array, int maxCount) {
        this.array = array;
        this.maxCount = maxCount;
    }

    @Override
    public void read(InputStream stream, int length) throws IOException {
        // Elements beyond the count captured by the caller are ignored, matching how many will be
        // removed.
        if (readCount >= maxCount) return;
        readCount++;

        try {
            JSONObject obj = readJson(stream, length);
            if (obj != null) {
                array.put(obj);
            } else {
                Log.e("EventAnalytics",
                        "Read invalid JSON object from queue, probably the queue file got corrupted.");
            }
        } catch (JSONException ex) {
            Log.e("EventAnalytics", "Queue file is corrupted!");
        }
    }

    /**
     * Reads a JSON object from an input stream provided by the queue file reader.
     * @param stream raw stream in, points to the beginning of an object
     * @param size number of bytes available to read
     * @return a new JSON object or null when it couldn't be read
     */
    private static JSONObject readJson(InputStream stream, int size)
            throws IOException, JSONException {
        final byte[] bytes = new byte[size];
        final JSONObject json;

        // A single read call is assumed to return the whole element; fewer bytes than size leave
        // trailing zeros that make parsing fail.
        if (stream.read(bytes, 0, size) != -1) {
            final String jsonString = new String(bytes, EventAnalytics.UTF8_CHARSET);
            json = new JSONObject(jsonString);
        } else {
            Log.e("EventAnalytics", "Reached end of stream, this shouldn't have happened.");
            json = null;
        }

        return json;
    }
}
