package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * H5 JSBridge 的句柄，由 LuckyCatSdk.getJsBridge 返回
 */
public interface ILuckyCatJsBridge {
}
