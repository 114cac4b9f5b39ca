package com.tt.ug.luckycat.game;

import org.json.JSONObject;

/**
 * Receives events and log lines forwarded by Logger.
 */
public interface EventSink {
    /**
     * 发送event
     */
    public void onEvent(String event, JSONObject params);

    /**
     * 发送aLog
     *
     * @param logType 日志级别，取值同 {@link android.util.Log#VERBOSE} 等
     */
    public void onLog(int logType, String logTag, String logMsg, Throwable tr);
}
