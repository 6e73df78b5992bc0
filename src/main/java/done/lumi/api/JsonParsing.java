package done.lumi.api;

import done.lumi.api.data.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers for the JSON shapes that several requests share.
 */
public class JsonParsing {

    /**
     * Parses one element of an array; a null result leaves the element out of the list.
     */
    public interface ElementParser<T> {
        /**
         * A JSONException from one element aborts the whole list.
         */
        T parse(JSONArray array, int index) throws JSONException;
    }

    public static <T> List<T> parseList(JSONArray array, ElementParser<T> parser) throws JSONException {
        // Sized for every element. The list is shorter by one for each null the parser returns.
        List<T> list = new ArrayList<T>(array.length());
        for (int i = 0; i < array.length(); i++) {
            T element = parser.parse(array, i);
            if (element != null) {
                list.add(element);
            }
        }
        return list;
    }

    /**
     * Each topic is {"uniqueName", "displayName", "readDuration"}; uniqueName and displayName are
     * required. As for a site, the read duration (0 when missing) is the topic's order.
     */
    public static List<Topic> parseTopics(JSONArray array) throws JSONException {
        return parseList(array, JsonParsing::parseTopic);
    }

    private static Topic parseTopic(JSONArray array, int index) throws JSONException {
        JSONObject o = array.getJSONObject(index);
        // getString throws when uniqueName or displayName is missing, which fails the whole list.
        // optInt gives 0 for a missing read duration.
        return new Topic(o.getString("uniqueName"), o.getString("displayName"), o.optInt("readDuration", 0));
    }
}
