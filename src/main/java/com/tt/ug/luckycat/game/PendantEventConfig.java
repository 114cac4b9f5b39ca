/*
 * Event sink adapter. Events are forwarded unchanged to the product's app log, and each log call
 * becomes one logcat line.
 */
package com.tt.ug.luckycat.game;

import android.util.Log;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import org.json.JSONObject;

/**
 * The pendant's events go to the product's app log, its log lines to logcat.
 */
public final class PendantEventConfig implements EventSink {

    @Override
    public void onEvent(String event, JSONObject params) {
        LuckyCatToBConfigManager.getInstance().onAppLogEvent(event, params);
    }

    @Override
    public void onLog(int logType, String logTag, String logMsg, Throwable tr) {
        String text = logMsg != null ? logMsg : "";
        if (tr != null) {
            text = text + "\n" + Log.getStackTraceString(tr);
        }
        // logType is used as the logcat priority, so it should be one of the android.util.Log
        // levels. A null message prints as empty text, with any stack trace after it.
        Log.println(logType, logTag, text);
    }
}
