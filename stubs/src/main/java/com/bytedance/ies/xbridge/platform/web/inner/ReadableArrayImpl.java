// Stand-in for the maker's JS bridge SDK: an array among the call parameters a page sent.
package com.bytedance.ies.xbridge.platform.web.inner;

import com.bytedance.ies.xbridge.XReadableArray;

import org.json.JSONArray;

import java.util.List;

public class ReadableArrayImpl implements XReadableArray {
    private final JSONArray json;

    public ReadableArrayImpl(JSONArray json) {
        this.json = json;
    }

    @Override
    public List<Object> toList() {
        return ReadableMapImpl.toList(json);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
