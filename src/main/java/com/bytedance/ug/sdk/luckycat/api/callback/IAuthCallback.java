/*
 * Receives a host authorization outcome: a JSON result on success, or a code and message on
 * failure.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * 授权结果回调，由宿主的授权实现调用
 */
public interface IAuthCallback {
    /**
     * @param result 授权结果，其顶层字段原样交给 H5
     */
    void onSuccess(JSONObject result);

    void onFailed(int errCode, String errMsg);
}
