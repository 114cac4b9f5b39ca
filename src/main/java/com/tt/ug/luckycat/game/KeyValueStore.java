/*
 * Wraps a named SharedPreferences file and offers typed get and put calls, plus JSON stored as
 * strings. One wrapper is created per file name, lazily, and then reused, so all callers using the
 * same name share it. The default file is opened with the context held by LuckyCatConfigManager.
 * Put methods write with apply, which returns at once; remove uses commit and reports whether the
 * write succeeded. The public key constants name entries kept in the default file.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueStore {
    /**
     * Set once in the constructor; every accessor reads or writes through it.
     */
    private SharedPreferences preferences = null;

    public static final String hadUpgradeHistoryDataKey = "key_had_upgrade_history_data";
    public static final String hadTryShowBigRedPacketKey = "key_had_try_show_big_red_packet";
    public static final String bigRedPacketDataKey = "key_big_red_packet_data";
    public static final String initSettingsKey = "init_settings";
    public static final String testJsBridgeCacheKey = "key_test_js_bridge_cache";
    public static final String hadUploadInviteCodeKey = "key_had_upload_invite_code";
    public static final String inviteCodeCacheKey = "key_invite_code_cache";
    public static final String nextProfitRemindTimeKey = "key_next_profit_remind_time";
    public static final String firstLoadTaskTabKey = "first_load_task_tab";
    private static final String prefsFileName = "luckycat_product_configs.prefs";

    private KeyValueStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * LuckyCatConfigManager's context must be set before the first call. Later calls return the
     * cached wrapper without touching the context again.
     */
    public static KeyValueStore getDefaultInstance() {
        return getInstanceByName(LuckyCatConfigManager.getInstance().context, prefsFileName);
    }

    public static KeyValueStore getInstance(Context context) {
        return getInstanceByName(context, prefsFileName);
    }

    /**
     * Double-checked creation: the cache is read without a lock, then read again under the class
     * lock, so two threads asking for the same new name create only one instance. The context
     * argument matters only when a name is first created; after that it is ignored.
     */
    public static KeyValueStore getInstanceByName(Context context, String name) {
        KeyValueStore instance = instanceCache.get(name);
        if (instance == null) {
            synchronized (KeyValueStore.class) {
                instance = instanceCache.get(name);
                if (instance == null) {
                    instance = new KeyValueStore(context, name);
                    instanceCache.put(name, instance);
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by preferences file name. Entries are never removed, so each wrapper lives as long as
     * the process.
     */
    private static Map<String, KeyValueStore> instanceCache = new HashMap<>();

    public final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    private void putFloat(String key, float value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public final void putInt(String key, int value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public final void putLong(String key, long value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(key, value).apply();
    }

    /**
     * defaultValue is unboxed here, so passing null throws.
     */
    public final boolean getBoolean(String key, Boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue.booleanValue());
    }

    public final String getString(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    private Set<String> getStringSet(String key, Set<String> defaultValue) {
        return this.preferences.getStringSet(key, defaultValue);
    }

    public final int getInt(String key, int defaultValue) {
        return this.preferences.getInt(key, defaultValue);
    }

    public final long getLong(String key, long defaultValue) {
        return this.preferences.getLong(key, defaultValue);
    }

    private float getFloat(String key, float defaultValue) {
        return this.preferences.getFloat(key, defaultValue);
    }

    private boolean contains(String key) {
        return this.preferences.contains(key);
    }

    private boolean remove(String key) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(key);
        // commit writes synchronously and returns whether the change was stored, unlike the apply
        // used by the put methods.
        return editor.commit();
    }

    private Map<String, ?> getAll() {
        return this.preferences.getAll();
    }

    /**
     * Stores the JSON's text form, so getJson with the same key can parse it back.
     */
    public final void putJson(String key, JSONObject value) {
        putString(key, value.toString());
    }

    /**
     * A missing entry reads as an empty string and gives defaultValue, the same as a stored empty
     * value. Text that fails to parse as JSON also gives defaultValue.
     */
    public final JSONObject getJson(String key, JSONObject defaultValue) {
        String jsonString = getString(key, "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
