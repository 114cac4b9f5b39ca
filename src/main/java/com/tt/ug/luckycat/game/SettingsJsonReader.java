/*
 * Looks settings up in one JSON string held by a process-wide singleton. The string is loaded once
 * from KeyValueStore under init_settings, can be replaced with setSettingsJson, and is parsed
 * again on every lookup. The typed readers all go through getString. getString turns a missing
 * key, an entry that is not an object, or a parse failure into the caller's default. The readers
 * then convert the text, and fall back to their default again when it is empty or does not parse.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads settings from one JSON string where each key maps to an object whose "value" field holds
 * the setting as text, e.g. {"n":{"value":"7"}} makes getInt("n", 0) return 7.
 */
public class SettingsJsonReader {
    private static volatile SettingsJsonReader instance = null;
    /**
     * Stays null when the singleton was made with a null context, because the constructor returns
     * before loading; otherwise it holds the stored init_settings text, or empty when none was
     * stored.
     */
    volatile String settingsJson;

    private Context context;

    /**
     * 获取单例
     */
    public static SettingsJsonReader getInstance(Context context) {
        // Double-checked locking over a volatile field; only the first caller's context is ever
        // used.
        if (null == instance) {
            synchronized (SettingsJsonReader.class) {
                if (null == instance) {
                    instance = new SettingsJsonReader(context);
                }
            }
        }
        return instance;
    }

    private SettingsJsonReader(Context context) {
        if (context==null){
            return;
        }
        // Keeps the application context so the singleton does not hold an Activity.
        this.context = context.getApplicationContext();

        settingsJson =  KeyValueStore.getInstance(this.context).getString("init_settings", "");
    }

    /**
     * Volatile so other threads see the new string; lookups reparse it, so it applies on the next
     * read.
     */
    public final void setSettingsJson(String settingsJson) {
        this.settingsJson = settingsJson;
    }

    private JSONArray getJsonArray(String key) {
        try {
            String jsonStr = getString(key, "");
            // A missing key makes getString return its "" default, which gives null here rather
            // than an empty array; text that is not an array, e.g. "7", fails inside the try and
            // also gives null.
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            return new JSONArray(jsonStr);
        } catch (Throwable throwable) {
        }
        return null;
    }

    private long getLong(String key, long defVal) {
        try {
            String value = getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return defVal;
            }
            // Accepts values past the int range, e.g. "3000000000", which getInt would reject and
            // replace with its default.
            return Long.valueOf(value);
        } catch (Throwable throwable) {
        }
        return defVal;
    }

    private int getInt(String key, int defVal) {
        try {
            String value = getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return defVal;
            }
            // Text such as "7.5" fails to parse and falls back to defVal.
            return Integer.valueOf(value);
        } catch (Throwable throwable) {
        }
        return defVal;
    }

    private String getString(String key, String defVal) {
        try {

            if (TextUtils.isEmpty(key)) {
                return defVal;
            }

            // Parsed on each call rather than cached, so a string set by setSettingsJson is used
            // on the very next lookup; text that is not a JSON object ends in the catch and yields
            // defVal.
            JSONObject globalJson = new JSONObject(settingsJson);
            if (!globalJson.has(key)) {
                return defVal;
            }

            // An entry that is not an object, e.g. {"n":7}, yields defVal.
            JSONObject entry = globalJson.optJSONObject(key);
            if (entry == null) {
                return defVal;
            }

            // The default goes through String.valueOf, so for {"n":{}} getInt gets back its own ""
            // default, finds it empty and returns its defVal.
            return entry.optString("value", String.valueOf(defVal));
        } catch (Throwable throwable) {
            return defVal;
        }
    }

    private boolean hadTriedShowBigRedPacket() {
        return KeyValueStore.getInstance(context)
                .getBoolean("key_had_try_show_big_red_packet", Boolean.FALSE);
    }
}
