/*
 * Fetches five named settings keys from the widget/kvs endpoint and hands the returned data object
 * to an InitSettingsCallback as a JSON string. The same string is saved under "init_settings" in
 * the default KeyValueStore. run() waits on requestGet, then posts the result to the main looper.
 * Every failure collapses into a bare onFailed() call with no code or message, and only a success
 * that carries a data object writes to the store.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public final class InitSettingsRequest implements Runnable {
    /**
     * Read inside the posted runnables, so a null value at delivery time suppresses the
     * notification.
     */
    InitSettingsCallback callback;

    public InitSettingsRequest(InitSettingsCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            Logger.debug("pangrowth-luckycat", "InitSettingRequest run");
            final Handler handler = new Handler(Looper.getMainLooper());
            StringBuilder url = new StringBuilder();
            url.append(LuckyCatConfigManager.getInstance().getApiBaseUrl());
            url.append("widget/kvs");
            // The keys are joined with commas into one keys parameter, giving
            // ?keys=next_req_interval,req_frequency_control_switch,next_refresh,max_get_inv_code_t,inv_code_patterns
            // after the base URL.
            url.append("?keys=");
            url.append("next_req_interval");
            url.append(",");
            url.append("req_frequency_control_switch");
            url.append(",");
            url.append("next_refresh");
            url.append(",");
            url.append("max_get_inv_code_t");
            url.append(",");
            url.append("inv_code_patterns");
            NetResponse response = LuckyCatConfigManager.getInstance().requestGet(20480, url.toString(), null);
            // An empty body fails at once, without parsing.
            if (TextUtils.isEmpty(response.getContent())) {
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
            final JSONObject json = new JSONObject(response.getContent());
            if (!ResponseUtils.isSuccess(json)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        json.optInt("err_no");
                        json.optString("err_tips");
                        if (InitSettingsRequest.this.callback != null) {
                            InitSettingsRequest.this.callback.onFailed();
                        }
                    }
                });
                return;
            }
            final JSONObject data = json.optJSONObject("data");
            if (data != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InitSettingsRequest.InitSettingsCallback settingsCallback = InitSettingsRequest.this.callback;
                        if (settingsCallback != null) {
                            settingsCallback.onSuccess(data.toString());
                        }
                    }
                });
                // The store write runs on the worker thread after the success runnable is queued,
                // so it is not ordered against the callback on the main thread. A failed fetch
                // leaves any earlier stored value in place.
                KeyValueStore.getDefaultInstance().putString("init_settings", data.toString());
            } else {
                // A successful response without data is a failure here, whereas
                // CommonReportRequest reports success with an empty object in the same case.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (InitSettingsRequest.this.callback != null) {
                            InitSettingsRequest.this.callback.onFailed();
                        }
                    }
                });
            }
        } catch (final Throwable t) {
            // A new Handler is made here because the one above is declared inside the try block
            // and is out of scope in the catch.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (InitSettingsRequest.this.callback != null) {
                        InitSettingsRequest.this.callback.onFailed();
                    }
                }
            });
            Logger.debug("pangrowth-luckycat", t.getMessage(), t);
        }
    }

    /**
     * Result pair for the settings fetch; onSuccess receives the data object serialized with
     * toString(), the same text that is stored.
     */
    public interface InitSettingsCallback {
        void onFailed();

        void onSuccess(String settingsJson);
    }
}
