/*
 * Delivers a request id string, or an error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 获取请求id的回调
 */
public interface IRequestIdCallback {
    void onSuccess(String requestId);

    void onFailed(int errCode, String errMsg);
}
