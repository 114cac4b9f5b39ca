package com.bytedance.ug.sdk.luckycat.api.depend;

/**
 * 配置更新接口，需要外部注入
 */
public interface ILuckyCatSettingConfig {
    /**
     * 配置更新后回调
     *
     * @param settings 新的配置
     */
    void onSettingUpdate(String settings);
}
