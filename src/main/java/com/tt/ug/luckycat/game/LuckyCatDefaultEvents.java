/*
 * Builds SDK lifecycle events for init, big red packet show and click, and exciting video ads, and
 * hands each to LuckyCatEventSender.send with the caller's error code and three null arguments.
 * Every event's extra object is first filled by addCommonParams with device and app identifiers, a
 * fixed tag and SDK version strings, the OS API level and the platform name.
 */
package com.tt.ug.luckycat.game;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class LuckyCatDefaultEvents {

    public static void reportInitEvent(int errCode) {
        JSONObject extra = new JSONObject();
        addCommonParams(extra);
        LuckyCatEventSender.send("ug_sdk_luckycat_init", errCode, null, null, null, extra);
    }

    private static void reportBigRedPacketShowEvent(int errCode) {
        JSONObject extra = new JSONObject();
        addCommonParams(extra);
        LuckyCatEventSender.send("ug_sdk_luckycat_big_red_packet_show", errCode, null, null, null, extra);
    }

    private static void reportBigRedPacketClickEvent(int errCode) {
        JSONObject extra = new JSONObject();
        addCommonParams(extra);
        LuckyCatEventSender.send("ug_sdk_luckycat_big_red_packet_click", errCode, null, null, null, extra);
    }

    public static void reportExcitingVideoAdEvent(int errCode) {
        JSONObject extra = new JSONObject();
        addCommonParams(extra);
        LuckyCatEventSender.send("ug_sdk_luckycat_exciting_video_ad", errCode, null, null, null, extra);
    }

    /**
     * Fills params in place, and the callers send it whatever happens here. A JSONException from
     * any put is logged and stops the filling, so the keys after the failing one are missing. The
     * device id is added only when it is non-empty.
     */
    private static void addCommonParams(JSONObject params) {
        try {
            final String did = LuckyCatConfigManager.getInstance().getDeviceId();
            if (!TextUtils.isEmpty(did)) {
                params.put("ug_did", did);
            }
            final int aid = LuckyCatConfigManager.getInstance().getAppId();
            if (!TextUtils.isEmpty(String.valueOf(aid))) {
                params.put("ug_aid", String.valueOf(aid));
            }
            params.put("tag", "ug_sdk_luckycat");
            params.put("ug_v_code", "300020");
            params.put("ug_v_name", "3.0.0");
            params.put("ug_os_api", String.valueOf(Build.VERSION.SDK_INT));
            params.put("ug_platform", "android");
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
    }
}
