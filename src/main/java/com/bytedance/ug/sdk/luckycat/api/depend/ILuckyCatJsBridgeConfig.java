package com.bytedance.ug.sdk.luckycat.api.depend;

import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod;

import org.json.JSONObject;

import java.util.Set;

/**
 * JsBridge 相关接口，需要外部注入
 */
public interface ILuckyCatJsBridgeConfig {
    /**
     * 宿主提供的 JsBridge 方法
     */
    Set<Class<? extends XCoreBridgeMethod>> provideJsBridgeMethod();

    /**
     * 前端广播的事件
     *
     * @param event  事件名
     * @param params 事件参数
     */
    void onJsbBroadcast(String event, JSONObject params);
}
