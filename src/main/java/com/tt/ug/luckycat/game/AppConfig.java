package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app side of the SDK: ids from LuckyCatToBConfigManager, the features this product turns on,
 * and schemas the SDK does not handle itself, opened by the system.
 */
public final class AppConfig implements ILuckyCatAppConfig {

    private static final String TAG = "AppConfig";

    /**
     * The task tab page on the page host, and the product's features: invite codes, red dot,
     * pop-ups, profit reminders, the foreground check and the init settings.
     */
    @Override
    public JSONObject getExtraConfig() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("task_tab_url", LuckyCatConfigManager.getInstance().getPageBaseUrl() + LuckyCatConstants.taskPagePath);
            extra.put("url_request_version", "v1");
            extra.put("enable_fission", true);
            extra.put("enable_red_dot", true);
            extra.put("enable_pop_up_dialog", true);
            extra.put("enable_profit_remind_dialog", true);
            extra.put("auto_check_foreground", true);
            extra.put("enable_init_settings", true);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
        return extra;
    }

    /**
     * Opens the schema with the app that handles it; false when no app does.
     */
    @Override
    public boolean openSchema(Context context, String schema) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no app opens " + schema);
            return false;
        }
    }

    @Override
    public int getAppId() {
        return LuckyCatToBConfigManager.getInstance().getAppId();
    }

    @Override
    public String getDeviceId() {
        return LuckyCatToBConfigManager.getInstance().getDeviceId();
    }

    @Override
    public String getInstallId() {
        return LuckyCatToBConfigManager.getInstance().getInstallId();
    }

    /**
     * No OAID provider is built in, so there is none.
     */
    @Override
    public String getOaid() {
        return "";
    }

    @Override
    public String getAndroidId() {
        Context context = LuckyCatToBConfigManager.getInstance().getApplication();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * No debug settings are set on this product.
     */
    @Override
    public Map<String, Object> getDebugSettings() {
        return new HashMap<>();
    }
}
