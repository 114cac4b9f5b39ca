// Stand-in for the maker's JS bridge SDK: call parameters read from the JSON a page sent.
package com.bytedance.ies.xbridge.platform.web.inner;

import com.bytedance.ies.xbridge.XReadableArray;
import com.bytedance.ies.xbridge.XReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReadableMapImpl implements XReadableMap {
    private final JSONObject json;

    public ReadableMapImpl(JSONObject json) {
        this.json = json;
    }

    @Override
    public String getString(String name) {
        return json.optString(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return json.optBoolean(name);
    }

    @Override
    public int getInt(String name) {
        return json.optInt(name);
    }

    @Override
    public XReadableMap getMap(String name) {
        JSONObject value = json.optJSONObject(name);
        return value != null ? new ReadableMapImpl(value) : null;
    }

    @Override
    public XReadableArray getArray(String name) {
        JSONArray value = json.optJSONArray(name);
        return value != null ? new ReadableArrayImpl(value) : null;
    }

    @Override
    public Map<String, Object> toMap() {
        return toMap(json);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toPlain(object.opt(key)));
        }
        return map;
    }

    static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toPlain(array.opt(i)));
        }
        return list;
    }

    private static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
