/*
 * Moves values from three older named preference stores into the default KeyValueStore. The
 * constructor reads every value once, using the context LuckyCatConfigManager holds at the first
 * getInstance call. flushToCache then writes them under the keys the rest of the SDK reads:
 * key_invite_code_cache and key_had_upload_invite_code for InviteCodeManager, init_settings for
 * SettingsManager, and key_next_profit_remind_time for SettingsManager.getNextProfitRemindTime.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.text.TextUtils;

/**
 * Reads legacy preference values and copies them into the default store.
 */
public final class SettingsCache {

    private KeyValueStore polarisSp;
    private KeyValueStore redPacketSp;
    private KeyValueStore inviteSp;

    public boolean redPacketGuideShown;
    public String redPacketSettings;
    public boolean inviteUploadSucceed;
    public String inviteCode;
    public long profitRemindTime;

    public static final String RED_PACKET_PREFS = "red_packet_settings";
    public static final String KEY_PROFIT_REMIND_CONFIG_TIME = "last_update_profit_remind_config_time";
    private static final String KEY_INVITE_UPLOAD_SUCCEED = "invitation_code_upload_succeed_flag";
    public static final String KEY_REDPACKET_GUIDE_SHOWN = "key_redpacket_guide_has_show";
    private static final String KEY_INVITE_CODE = "invitation_code";

    private SettingsCache() {
        LuckyCatConfigManager cfg = LuckyCatConfigManager.getInstance();
        Context ctx = cfg.context;

        polarisSp = KeyValueStore.getInstanceByName(ctx, "polaris_setting");
        redPacketSp = KeyValueStore.getInstanceByName(ctx, "red_packet");
        inviteSp = KeyValueStore.getInstanceByName(ctx, "invitation_code_sp");

        // The fields are a snapshot; later changes to the old stores are not seen by this
        // instance.
        redPacketGuideShown = polarisSp.getBoolean(KEY_REDPACKET_GUIDE_SHOWN, Boolean.FALSE);
        redPacketSettings = redPacketSp.getString(RED_PACKET_PREFS, "");
        inviteUploadSucceed = inviteSp.getBoolean(KEY_INVITE_UPLOAD_SUCCEED, Boolean.FALSE);
        inviteCode = inviteSp.getString(KEY_INVITE_CODE, "");
        profitRemindTime = polarisSp.getLong(KEY_PROFIT_REMIND_CONFIG_TIME, 0);
    }

    /**
     * Copies non-default values into the default store.
     */
    public final void flushToCache() {
        // Only non-default values are copied, so an empty, false or zero old value never
        // overwrites what the default store already holds, and flags are only ever set to true.
        if (profitRemindTime > 0) {
            KeyValueStore.getDefaultInstance().putLong("key_next_profit_remind_time", profitRemindTime);
        }
        if (!TextUtils.isEmpty(inviteCode)) {
            KeyValueStore.getDefaultInstance().putString("key_invite_code_cache", inviteCode);
        }
        if (inviteUploadSucceed) {
            KeyValueStore.getDefaultInstance().putBoolean("key_had_upload_invite_code", true);
        }
        // SettingsManager reads init_settings only in its constructor, so this value reaches it
        // only if the flush happens before SettingsManager is first created.
        if (!TextUtils.isEmpty(redPacketSettings)) {
            KeyValueStore.getDefaultInstance().putString("init_settings", redPacketSettings);
        }
        if (redPacketGuideShown) {
            KeyValueStore.getDefaultInstance().putBoolean("key_had_try_show_big_red_packet", true);
        }
    }

    public static SettingsCache getInstance() {
        return SettingsCacheHolder.getInstance();
    }

    public static final class SettingsCacheHolder {
        private static final SettingsCache INSTANCE = new SettingsCache();

        private SettingsCacheHolder() {
        }

        public static SettingsCache getInstance() {
            return INSTANCE;
        }
    }
}
