/*
 * Base for push payloads built from a map whose aps entry holds JSON text containing an alert
 * object. Subclasses read plain fields from the map with getString and arrays from the alert with
 * getJsonArray. getNotificationType maps the alert's loc-key to a numeric code without building a
 * payload.
 */
package push;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushPayload {
    private Map map;
    private JSONObject mAlertJSON;

    public PushPayload(Map map) throws JSONException {
        this.map = map;
        // Throws JSONException if aps is not valid JSON or has no alert object, so a subclass
        // constructor fails before reading its own fields.
        JSONObject json = new JSONObject((String) map.get("aps"));
        mAlertJSON = json.getJSONObject("alert");
    }


    public static int getNotificationType(Map map) throws JSONException {
        JSONObject json = new JSONObject((String) map.get("aps"));
        JSONObject alertJSON = json.getJSONObject("alert");
        String locKey = alertJSON.getString("loc-key");
        // Any loc-key not listed returns -1, while a missing loc-key makes getString throw
        // JSONException.
        switch (locKey) {
            case "IM":
                return 3001;
            case "IM_HIDE":
                return 3002;
            case "INCOMING_CALL":
                return 3003;
            case "INCOMING_CALL_HIDE":
                return 3005;
            case "INCOMING_CALL_MISSED":
                return 3004;
            default:
                return -1;
        }
    }

    protected JSONArray getJsonArray(String key) throws JSONException {
        return mAlertJSON.getJSONArray(key);
    }

    protected String getString(String key) {
        // Reads the top-level map, not the alert JSON; a non-string value fails the cast with
        // ClassCastException.
        return (String) map.get(key);
    }

    /**
     * Used when restoring from a Parcel. The map and alert stay null, so getJsonArray and
     * getString must not be called.
     */
    protected PushPayload() {
    }
}
