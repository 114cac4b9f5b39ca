/*
 * Delivers a generic request's JSON data, or an error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * 通用请求的回调，成功时返回服务端的 data
 */
public interface IRequestCommonCallback {
    void onSuccess(JSONObject data);

    void onError(int errCode, String errMsg);
}
