/*
 * Keeps process-wide start-up timing in static fields guarded by the class lock. mark("start")
 * resets the table and the clock, later marks record their offset from it, and getLastStage and
 * dump read the result. reportNotInitialized tags the not-ready app-log event with the last stage,
 * so the tag only means something once marks have been made.
 */
package com.tt.ug.luckycat.game;

import android.os.SystemClock;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records how far the start got: the time of each stage since "start", and the last stage reached.
 * An API called before the start finished is reported with the stage the start stopped at.
 */
public final class StageTracker {

    private static final String TAG = "StageTracker";

    /**
     * Insertion-ordered, so dump lists stages in the order they were first reached; marking a
     * stage again updates its time but keeps its place.
     */
    private static final Map<String, Long> sStages = new LinkedHashMap<>();

    /**
     * Zero until "start" is marked, so any earlier mark records the raw elapsedRealtime value as
     * its offset.
     */
    private static long sStartTime;

    private static String sLastStage = "";

    private StageTracker() {
    }

    public static synchronized void mark(String stage) {
        long now = SystemClock.elapsedRealtime();
        // A repeated "start" wipes the previous run's stages and then records itself at 0 ms.
        if ("start".equals(stage)) {
            sStages.clear();
            sStartTime = now;
        }
        sStages.put(stage, now - sStartTime);
        sLastStage = stage;
        Logger.debug(TAG, "stage " + stage + " at " + (now - sStartTime) + " ms");
    }

    /**
     * Sends the app-log event luckycat_sdk_not_ready with the API name and the last stage reached.
     */
    public static void reportNotInitialized(String api) {
        JSONObject params = new JSONObject();
        try {
            params.put("api", api);
            // getLastStage takes the class lock, so the stage read is never torn by a concurrent
            // mark.
            params.put("stage", getLastStage());
        } catch (JSONException e) {
            // The JSON failure is only logged; the event below is still sent with whatever fields
            // were put.
            Logger.error(TAG, e.toString());
        }
        Logger.error(TAG, api + " called before init finished");
        LuckyCatToBConfigManager.getInstance().onAppLogEvent("luckycat_sdk_not_ready", params);
    }

    public static synchronized String getLastStage() {
        return sLastStage;
    }

    /**
     * Each stage with its time since "start", e.g. "start: 0 ms\naccount: 12 ms\n".
     */
    public static synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Long> entry : sStages.entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append(" ms\n");
        }
        return sb.toString();
    }
}
