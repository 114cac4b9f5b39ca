/*
 * Listener for cpm values reported by H5, with a separate error path.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * H5 上报广告 cpm 的监听
 */
public interface ICpmCallback {
    /**
     * @param cpm       解密后的 cpm
     * @param bizExtra  页面带上的业务字段
     */
    void onCpmGet(int cpm, JSONObject bizExtra);

    void onError(int errCode, String errMsg);
}
