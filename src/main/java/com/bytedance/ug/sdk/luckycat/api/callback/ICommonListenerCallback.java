/*
 * Receives H5 common calls as a type string plus JSON data.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * 通用监听，接收 H5 通过通用调用发来的数据
 */
public interface ICommonListenerCallback {
    void onCommonCall(String type, JSONObject data);
}
