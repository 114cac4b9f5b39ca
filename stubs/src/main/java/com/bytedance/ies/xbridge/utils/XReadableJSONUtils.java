// Stand-in for the maker's JS bridge SDK: turns call parameters back into org.json values.
package com.bytedance.ies.xbridge.utils;

import com.bytedance.ies.xbridge.XReadableArray;
import com.bytedance.ies.xbridge.XReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class XReadableJSONUtils {
    private XReadableJSONUtils() {
    }

    public static JSONObject xReadableMapToJSONObject(XReadableMap map) {
        return new JSONObject(map.toMap());
    }

    public static JSONArray xReadableArrayToJSONArray(XReadableArray array) {
        return new JSONArray(array.toList());
    }
}
