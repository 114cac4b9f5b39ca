// Stand-in for the maker's WebView pre-create SDK: told about every take from a pool.
package com.bytedance.webx.precreate.api;

import com.bytedance.webx.precreate.model.PreCreateInfo;

public interface IPreCreateMonitor {

    /**
     * @param isFirstCreate true for the first take from this pool since it was registered
     * @param hasCache      true when a pooled WebView was handed out
     * @param duration      milliseconds the take lasted
     * @param info          the pool taken from, null when no pool has that id
     */
    void monitorGetWebViewCache(boolean isFirstCreate, boolean hasCache, long duration, PreCreateInfo info);
}
