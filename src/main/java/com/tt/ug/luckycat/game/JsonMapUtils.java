/*
 * Flattens a JSONObject into a map of string keys to string values, with one entry per top-level
 * key. Nested arrays and objects are first turned into Lists and Maps recursively, then stored as
 * their toString() text. A nested object therefore becomes Map text such as {a=1}, not JSON.
 */
package com.tt.ug.luckycat.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMapUtils {
    public static Map<String, String> toStringMap(JSONObject jsonObject) {
        return jsonToMap(jsonObject);
    }

    public static Map<String, String> jsonToMap(JSONObject object) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<?> keys = object.keys();
        while (keys.hasNext()) {
            // A JSONException drops only the current key; the loop goes on with the remaining
            // keys.
            try {
                String key = (String) keys.next();
                Object value = object.get(key);
                if (value instanceof JSONArray) {
                    value = jsonArrayToList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = jsonToMap((JSONObject) value);
                }
                map.put(key, value.toString());
            } catch (JSONException e) {
                // do nothing
            }
        }
        return map;
    }

    /**
     * Converts each element in index order and recurses into arrays and objects; scalars stay as
     * the objects org.json returned.
     */
    private static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object obj = array.get(i);
            if (obj instanceof JSONArray) {
                obj = jsonArrayToList((JSONArray) obj);
            } else if (obj instanceof JSONObject) {
                obj = jsonToMap((JSONObject) obj);
            }
            list.add(obj);
        }
        return list;
    }
}
