/*
 * Builds the request body by turning each contact into an object of its name and two arrays, then
 * wrapping the array with the since value.
 */
package done.lumi.api.contacts;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of the follow suggestions request: {"contacts": [{"name", "emails", "phoneNumbers"}],
 * "since": "yyyyMMddHHmmss"}, with since left out when null.
 */
public class ContactsJson {
    public static JSONObject toJson(List<Contact> contacts, String since) {
        try {
            JSONArray contactsJson = new JSONArray();
            for (Contact contact : contacts) {
                JSONObject contactJson = new JSONObject();
                contactJson.put("name", contact.getName());
                // The JSONArray constructor copies the list's elements, so later changes to the
                // contact's lists do not reach the body.
                contactJson.put("emails", new JSONArray(contact.getEmails()));
                contactJson.put("phoneNumbers", new JSONArray(contact.getPhoneNumbers()));
                contactsJson.put(contactJson);
            }
            JSONObject body = new JSONObject();
            body.put("contacts", contactsJson);
            body.put("since", since);
            return body;
        } catch (JSONException e) {
            // The JSONException is rethrown unchecked, so callers need not handle a checked
            // exception.
            throw new RuntimeException(e);
        }
    }
}
