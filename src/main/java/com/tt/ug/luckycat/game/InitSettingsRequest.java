package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

/**
 * Fetches a fixed set of settings keys, passes the "data" object to the callback as a JSON string,
 * and caches it under "init_settings".
 */
public final class InitSettingsRequest implements Runnable {
    InitSettingsCallback callback;

    public InitSettingsRequest(InitSettingsCallback initSettingsCallback) {
        this.callback = initSettingsCallback;
    }

    @Override
    public final void run() {
        // requestGet returns its response directly, so run() blocks until it completes. Every
        // callback is posted to the main looper.
        try {
            Logger.debug("pangrowth-luckycat", "InitSettingRequest run");
            final Handler handler = new Handler(Looper.getMainLooper());
            StringBuilder sb = new StringBuilder();
            sb.append(LuckyCatConfigManager.getInstance().getApiBaseUrl());
            sb.append("widget/kvs");
            // keys is a comma-separated list. Adding a setting means appending its name below,
            // after another comma.
            sb.append("?keys=");
            sb.append("next_req_interval");
            sb.append(",");
            sb.append("req_frequency_control_switch");
            sb.append(",");
            sb.append("next_refresh");
            sb.append(",");
            sb.append("max_get_inv_code_t");
            sb.append(",");
            sb.append("inv_code_patterns");
            NetResponse requestGet = LuckyCatConfigManager.getInstance().requestGet(20480, sb.toString(), null);
            // An empty body, a non-success envelope, a missing data object and any thrown error
            // all end in the same onFailed, which takes no arguments.
            if (TextUtils.isEmpty(requestGet.getContent())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (InitSettingsRequest.this.callback != null) {
                            InitSettingsRequest.this.callback.onFailed();
                        }
                    }
                });
                return;
            }
            // Content that is not JSON throws here and reaches the catch.
            final JSONObject jSONObject = new JSONObject(requestGet.getContent());
            if (!ResponseUtils.isSuccess(jSONObject)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jSONObject.optInt("err_no");
                        jSONObject.optString("err_tips");
                        if (InitSettingsRequest.this.callback != null) {
                            InitSettingsRequest.this.callback.onFailed();
                        }
                    }
                });
                return;
            }
            final JSONObject optJSONObject = jSONObject.optJSONObject("data");
            if (optJSONObject != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InitSettingsRequest.InitSettingsCallback initSettingsCallback = InitSettingsRequest.this.callback;
                        if (initSettingsCallback != null) {
                            initSettingsCallback.onSuccess(optJSONObject.toString());
                        }
                    }
                });
                // The cache is written on this thread after the post, so the write may finish
                // before or after the callback runs.
                KeyValueStore.getDefaultInstance().putString2("init_settings", optJSONObject.toString());
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (InitSettingsRequest.this.callback != null) {
                            InitSettingsRequest.this.callback.onFailed();
                        }
                    }
                });
            }
        } catch (final Throwable th) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (InitSettingsRequest.this.callback != null) {
                        InitSettingsRequest.this.callback.onFailed();
                    }
                }
            });
            Logger.debug("pangrowth-luckycat", th.getMessage(), th);
        }
    }

    public interface InitSettingsCallback {
        void onFailed();

        void onSuccess(String str);
    }
}
