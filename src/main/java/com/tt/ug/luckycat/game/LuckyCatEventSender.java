/*
 * Builds and sends the SDK's own analytics. send flattens several optional JSON groups into one
 * flat params object for an app-log event, and reportInit sends a fixed monitor event after
 * start-up. Both go out through LuckyCatConfigManager's singleton, so that manager must be set up
 * before either is called.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends the SDK's own events through the host's event config.
 */
public final class LuckyCatEventSender {

    private static final String TAG = "LuckyCatEventSender";

    private LuckyCatEventSender() {
    }

    /**
     * An app-log event with "status" = errCode, the category, metric and log-extra fields, then the
     * extra fields (any of them may be null).
     */
    public static void send(String event, int errCode, JSONObject category, JSONObject metric,
                            JSONObject logExtra, JSONObject extra) {
        JSONObject params = new JSONObject();
        try {
            params.put("status", errCode);
            // The parts are copied in this order, so a key found in more than one part takes the
            // later part's value. For example, category {"a":1} and extra {"a":2} give a=2, and a
            // part holding "status" replaces errCode.
            for (JSONObject part : new JSONObject[]{category, metric, logExtra, extra}) {
                if (part == null) {
                    continue;
                }
                Iterator<String> keys = part.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, part.get(key));
                }
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the event is still sent with whatever was copied
            // before it.
            Logger.error(TAG, e.toString());
        }
        LuckyCatConfigManager.getInstance().sendAppLogEvent(event, params);
    }

    /**
     * The monitor event of a finished start: the SDK's version and the device it started on.
     */
    public static void reportInit() {
        LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
        Map<String, String> category = new HashMap<>();
        category.put("device_id", configManager.getDeviceId());
        category.put("version_name", LuckyCatConfigManager.getVersionName());
        MonitorEvent monitorEvent = new MonitorEvent();
        monitorEvent.setServiceName("ug_sdk_luckycat_init_status");
        monitorEvent.setStatus(0);
        monitorEvent.setCategory(category);
        configManager.sendMonitorEvent(monitorEvent);
    }
}
