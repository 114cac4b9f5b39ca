// Stand-in for the maker's JS bridge SDK: read-only view of a call's parameters.
package com.bytedance.ies.xbridge;

import java.util.Map;

public interface XReadableMap {
    /** The value as text, "" when absent. */
    String getString(String name);

    /** false when absent. */
    boolean getBoolean(String name);

    /** 0 when absent. */
    int getInt(String name);

    /** null when absent or not an object. */
    XReadableMap getMap(String name);

    /** null when absent or not an array. */
    XReadableArray getArray(String name);

    /** The whole map, objects as Maps and arrays as Lists. */
    Map<String, Object> toMap();
}
