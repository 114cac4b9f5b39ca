package com.tt.ug.luckycat.game;

/**
 * Takes the fetched init settings (widget/kvs) into the SettingsManager it was made for, and
 * passes the same text to the host's setting config and to SettingsManager2.
 */
public final class SettingsFetchCallback implements InitSettingsRequest.InitSettingsCallback {
    private final SettingsManager settingsManager;

    public SettingsFetchCallback(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    @Override
    public void onSuccess(String result) {
        settingsManager.initSettings = result;
        LuckyCatConfigManager mgr = LuckyCatConfigManager.getInstance();
        if (mgr.settingConfig != null) {
            mgr.settingConfig.onSettingUpdate(result);
        }
        SettingsManager2.getInstance(mgr.context).settingsJson = result;
    }

    @Override
    public void onFailed() {
        Logger.debug("pangrowth-luckycat", "update settings failed");
    }
}
