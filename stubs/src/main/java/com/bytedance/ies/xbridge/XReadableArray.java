// Stand-in for the maker's JS bridge SDK: read-only view of an array among a call's parameters.
package com.bytedance.ies.xbridge;

import java.util.List;

public interface XReadableArray {
    /** The whole array, objects as Maps and arrays as Lists. */
    List<Object> toList();
}
