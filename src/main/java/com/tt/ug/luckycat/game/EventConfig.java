/*
 * Receives the SDK's event hooks. App-log events are passed straight to LuckyCatToBConfigManager.
 * Monitor events are first flattened into one JSON object. Log lines are echoed to logcat only
 * when the level test below shows Logger did not print them.
 */
package com.tt.ug.luckycat.game;

import android.util.Log;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatEventConfig;
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's events: app-log and monitor events go to LuckyCatToBConfigManager; warnings and lines
 * with a throwable that Logger's level kept out of logcat are written there with their stack.
 */
public final class EventConfig implements ILuckyCatEventConfig {

    @Override
    public void onAppLogEvent(String event, JSONObject params) {
        LuckyCatToBConfigManager.getInstance().onAppLogEvent(event, params);
    }

    /**
     * Called for every Logger line, so it must not log through Logger itself.
     */
    @Override
    public void onALogEvent(int level, String tag, String content, Throwable tr) {
        // printedByLogger is true for ERROR and above, and for DEBUG and above when
        // Logger.isDebug().
        boolean printedByLogger = level >= Log.ERROR || (Logger.isDebug() && level >= Log.DEBUG);
        // With debug off, a DEBUG line without a throwable returns. A DEBUG line with one, and any
        // WARN, is written. ERROR returns.
        if (printedByLogger || (level < Log.WARN && tr == null)) {
            return;
        }
        // A null content still lets the stack be written.
        String text = content != null ? content : "";
        if (tr != null) {
            text = text + "\n" + Log.getStackTraceString(tr);
        }
        Log.println(level, tag, text);
    }

    /**
     * Sent as the app-log event of the service name, with the status and the categories.
     */
    @Override
    public void onMonitorEvent(MonitorEvent monitorEvent) {
        JSONObject params = new JSONObject();
        try {
            params.put("status", monitorEvent.getStatus());
            Map<String, String> category = monitorEvent.getCategory();
            if (category != null) {
                for (Map.Entry<String, String> entry : category.entrySet()) {
                    // Category keys sit beside status at the top level, so a category named status
                    // replaces it.
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            Log.e("EventConfig", e.toString());
        }
        // The event is sent even after a JSONException, with the keys put so far.
        LuckyCatToBConfigManager.getInstance().onAppLogEvent(monitorEvent.getServiceName(), params);
    }
}
