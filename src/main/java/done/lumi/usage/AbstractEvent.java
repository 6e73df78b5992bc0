/*
 * Models one usage event as a map of custom fields plus an identity fixed at creation. Subclasses
 * fill the map through the package-private put overloads and name their type through getType.
 * toJson merges the map with the type, uuid and creation time into the object that gets queued and
 * sent.
 */
package done.lumi.usage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a usage event to be sent to the API.
 */
public abstract class AbstractEvent {
    /**
     * Holds only the subclass-specific fields. The type, uuid and timestamp are kept apart and are
     * added only when serialising.
     */
    private Map<String, Object> data;
    private final UUID uuid;
    private final long timestamp;


    /**
     * The uuid and clientTimestamp are fixed here, so they record when the event was created, not
     * when a later flush sends it.
     */
    public AbstractEvent() {
        this.data = new HashMap<>();
        this.uuid = UUID.randomUUID();
        this.timestamp = System.currentTimeMillis();
    }

    void put(String key, int value) {
        data.put(key, value);
    }

    void put(String key, long value) {
        data.put(key, value);
    }

    void put(String key, String value) {
        data.put(key, value);
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject(data);
        // The reserved keys are put after the map's entries, so they replace any data key with the
        // same name.
        json.put("type", getType());
        json.put("uuid", getUuid());
        json.put("clientTimestamp", timestamp);
        return json;
    }

    public abstract String getType();

    public String getUuid() {
        return uuid.toString();
    }

    @Override
    public String toString() {
        // Shows the type and the data fields but leaves out the uuid and timestamp, e.g.
        // "<Type=pageShared discoverHash=abc>".
        final StringBuilder sb = new StringBuilder().append("<Type=").append(getType());
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            sb.append(" ").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.append(">").toString();
    }
}
