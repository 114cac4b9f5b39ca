/*
 * Supplies app identity and configuration from the host: extra JSON config, schema opening, app
 * and device identifiers, and debug settings.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * App 信息相关接口，需要外部注入
 */
public interface ILuckyCatAppConfig {
    /**
     * 额外配置，如 task_tab_url 以及各功能开关
     */
    JSONObject getExtraConfig();

    /**
     * 由宿主打开 schema
     *
     * @param context 上下文
     * @param schema  schema
     * @return 是否已处理
     */
    boolean openSchema(Context context, String schema);

    /**
     * The identifier getters below return strings, except the app id, which is an int.
     */
    int getAppId();

    String getDeviceId();

    String getInstallId();

    String getOaid();

    String getAndroidId();

    /**
     * 调试设置，仅调试模式使用
     */
    Map<String, Object> getDebugSettings();
}
