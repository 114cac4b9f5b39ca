/*
 * Holds the server's init settings as a JSON string, loaded from the default store's init_settings
 * at construction and replaced in memory by fetchSettings. The typed getters all go through
 * getStringConfig, which expects a root object whose entries are objects with a "value" string,
 * and they turn parse failures into their default. The static helpers read flags and cached values
 * directly from the default KeyValueStore.
 */
package com.tt.ug.luckycat.game;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches and caches server-driven feature configuration.
 */
public final class SettingsManager {

    /**
     * Volatile, so a value written by the fetch callback is visible to readers on other threads.
     */
    volatile String initSettings;

    private SettingsManager() {
        initSettings = KeyValueStore.getDefaultInstance().getString("init_settings", "");
    }

    public static SettingsManager getInstance() {
        return SettingsManagerHolder.getInstance();
    }

    public final void fetchSettings() {
        LuckyCatConfigManager cfg = LuckyCatConfigManager.getInstance();
        boolean fetchEnabled = true;
        // Fetching stays on unless the extra config sets enable_init_settings to false; a missing
        // appConfig or extra config leaves it on.
        JSONObject appExtra = cfg.appConfig != null ? cfg.appConfig.getExtraConfig() : null;
        if (appExtra != null) {
            fetchEnabled = appExtra.optBoolean("enable_init_settings", true);
        }
        if (!fetchEnabled) return;

        InitSettingsRequest request = new InitSettingsRequest(new InitSettingsRequest.InitSettingsCallback() {
            @Override
            public void onSuccess(String result) {
                // Replaces the in-memory settings and passes the same string to settingConfig and
                // SettingsJsonReader.
                initSettings = result;
                LuckyCatConfigManager mgr = LuckyCatConfigManager.getInstance();
                if (mgr.settingConfig != null) {
                    mgr.settingConfig.onSettingUpdate(result);
                }
                SettingsJsonReader settingsReader = SettingsJsonReader.getInstance(LuckyCatConfigManager.getInstance().context);
                settingsReader.settingsJson = result;
            }

            @Override
            public void onFailed() {
                // On failure the previous settings string stays in place.
                Logger.debug("pangrowth-luckycat", "update settings failed");
            }
        });
        // TaskExecutor runs the request, and initSettings keeps its old value until onSuccess.
        TaskExecutor.execute(request);
    }

    private JSONArray getJsonArrayConfig(String name) {
        try {
            // The array is stored as JSON text in the entry's value field, so a value of [ "x" ]
            // parses to a one-element JSONArray; empty or malformed text gives null.
            String raw = getStringConfig(name, "");
            if (TextUtils.isEmpty(raw)) return null;
            return new JSONArray(raw);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private long getLongConfig(String name, long def) {
        try {
            String raw = getStringConfig(name, "");
            // An absent key or an empty value returns def.
            if (TextUtils.isEmpty(raw)) return def;
            return Long.valueOf(raw);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private int getIntConfig(String name, int def) {
        try {
            String raw = getStringConfig(name, "");
            // Example: a value of "42" returns 42, while "4.2" throws in Integer.valueOf and def
            // is returned.
            if (TextUtils.isEmpty(raw)) return def;
            return Integer.valueOf(raw);
        } catch (Throwable ignored) {
            return def;
        }
    }

    private String getStringConfig(String key, String def) {
        try {
            if (TextUtils.isEmpty(key)) return def;
            // initSettings is parsed on every call; an empty or non-JSON string throws and def is
            // returned.
            JSONObject root = new JSONObject(initSettings);
            if (!root.has(key)) return def;
            JSONObject entry = root.optJSONObject(key);
            if (entry == null) return def;
            // A present entry with no value field falls back to def's text, and an entry that is
            // not an object returns def.
            return entry.optString("value", String.valueOf(def));
        } catch (Throwable ignored) {
            return def;
        }
    }

    private static boolean isBigRedPacketShown() {
        return KeyValueStore.getDefaultInstance().getBoolean("key_had_try_show_big_red_packet", Boolean.FALSE);
    }

    public static boolean hasUploadedInviteCode() {
        return KeyValueStore.getDefaultInstance().getBoolean("key_had_upload_invite_code", Boolean.FALSE);
    }

    /**
     * Retrieves invite code regex patterns from server config.
     * These define how to parse invite codes from clipboard text.
     */
    public final List<String> getInvitePatterns() {
        List<String> result = new ArrayList<>();
        try {
            // If initSettings is empty or not valid JSON, this throws and the method returns the
            // empty list before any patterns are read.
            JSONObject root = new JSONObject(initSettings);

            JSONArray patterns = getJsonArrayConfig(KEY_INV_CODE_PATTERNS);
            if (patterns == null || patterns.length() == 0) return result;

            for (int idx = 0; idx < patterns.length(); idx++) {
                try {
                    String pat = patterns.optString(idx);
                    // Empty entries are dropped.
                    if (!TextUtils.isEmpty(pat)) {
                        result.add(pat);
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        // This is a new mutable list on every call, and parseInviteCode appends its built-in
        // patterns to it.
        return result;
    }

    public static String getCachedInviteCode() {
        return KeyValueStore.getDefaultInstance().getString("key_invite_code_cache", "");
    }

    public static long getNextProfitRemindTime() {
        return KeyValueStore.getDefaultInstance().getLong("key_next_profit_remind_time", 0);
    }

    public static final class SettingsManagerHolder {
        private static SettingsManager INSTANCE = new SettingsManager();

        private SettingsManagerHolder() {
        }

        public static SettingsManager getInstance() {
            return INSTANCE;
        }
    }

    public static final String KEY_INV_CODE_PATTERNS = "inv_code_patterns";
}
