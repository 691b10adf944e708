/*
 * Helpers that read optional values from a JSONObject and write optional values and lists into a
 * JSONStringer that the caller has already positioned inside an object.
 */
package app.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.telemetry.JsonSerializable;

/**
 * A couple of functions used for reading and writing json messages
 */
public class JsonUtils {

    /**
     * Returns null when the key is absent; a present value that is not numeric makes getInt throw
     * JSONException.
     */
    public static Integer getInteger(JSONObject json, final String key) throws JSONException {
        return json.has(key) ? json.getInt(key) : null;
    }

    public static Long getLong(JSONObject json, final String key) throws JSONException {
        return json.has(key) ? json.getLong(key) : null;
    }

    /**
     * Returns null, not an empty list, when the key is missing or its value is not an array.
     */
    public static List<String> getStringList(JSONObject json, final String key) throws JSONException {
        final JSONArray jsonFiles = json.optJSONArray(key);
        if(jsonFiles == null) return null;
        final List<String> list = new ArrayList<>(jsonFiles.length());
        for (int i = 0; i < jsonFiles.length(); i++) {
            list.add(jsonFiles.getString(i));
        }
        return list;
    }

    /**
     * A null value is skipped entirely, so the key is absent from the output rather than written
     * as JSON null.
     */
    public static void putOptional(JSONStringer json, final String key, final Object value) throws JSONException {
        if(value != null) json.key(key).value(value);
    }

    /**
     * Each element is wrapped in its own object() and endObject() pair, so writeTo must write only
     * key-value pairs. A null list omits the key, while an empty list writes an empty array.
     */
    public static void putObjectList(JSONStringer json, final String key, List<? extends JsonSerializable> serializables) throws JSONException {
        if (serializables != null) {
            json.key(key).array();
            for (JsonSerializable s : serializables) {
                json.object();
                s.writeTo(json);
                json.endObject();
            }
            json.endArray();
        }
    }

    /**
     * A null list omits the key, while an empty list writes the key with an empty array.
     */
    public static void putStringList(JSONStringer json, final String key, List<String> list) throws JSONException {
        if(list != null) {
            json.key(key).array();
            for (String s : list) {
                json.value(s);
            }
            json.endArray();
        }
    }
}
