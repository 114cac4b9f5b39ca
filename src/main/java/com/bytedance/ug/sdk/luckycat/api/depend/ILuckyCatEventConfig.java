package com.bytedance.ug.sdk.luckycat.api.depend;

import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent;

import org.json.JSONObject;

/**
 * 埋点与日志接口，需要外部注入
 */
public interface ILuckyCatEventConfig {
    /**
     * 埋点事件
     *
     * @param event  事件名
     * @param params 事件参数
     */
    void onAppLogEvent(String event, JSONObject params);

    /**
     * 日志
     *
     * @param level   日志级别
     * @param tag     标签
     * @param content 内容
     * @param tr      异常，可为 null
     */
    void onALogEvent(int level, String tag, String content, Throwable tr);

    /**
     * 监控事件
     */
    void onMonitorEvent(MonitorEvent monitorEvent);
}
