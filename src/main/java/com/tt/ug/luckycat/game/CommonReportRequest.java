/*
 * Sends a POST to the report/common endpoint with a type string and an extra JSON object, then
 * reports the outcome to an IRequestCommonCallback. run() waits on requestPostDefault for the
 * response, and every outcome is posted to the main looper so the callback runs on the main
 * thread. The outcomes are success, a server-reported error, an empty body or a thrown exception,
 * and each posts a single runnable. Nothing is delivered when callback is null at the time that
 * runnable runs.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestCommonCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public final class CommonReportRequest implements Runnable {
    /**
     * Package-private and read only inside the posted runnables, so its value at delivery time,
     * not at construction, decides who is notified.
     */
    IRequestCommonCallback callback;
    private JSONObject extra;
    private String type;

    public CommonReportRequest(String type, @NonNull JSONObject extra, IRequestCommonCallback callback) {
        this.callback = callback;
        this.type = type;
        this.extra = extra;
    }

    @Override
    public final void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            StringBuilder urlBuilder = new StringBuilder();
            // No separator is added, so "report/common" forms its own path segment only when the
            // base URL already ends with a slash.
            urlBuilder.append(LuckyCatConfigManager.getInstance().getApiBaseUrl());
            urlBuilder.append("report/common");
            String url = urlBuilder.toString();
            JSONObject body = new JSONObject();
            body.put("type", this.type);
            // extra is sent as a string, not as a nested object: extra {"a":1} becomes
            // "extra":"{\"a\":1}" in the body.
            body.put("extra", this.extra.toString());
            NetResponse response = LuckyCatConfigManager.getInstance().requestPostDefault(20480, url, body);
            // An empty or null body is reported as error 90001 before any JSON parsing is tried.
            if (TextUtils.isEmpty(response.getContent())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonReportRequest.this.callback != null) {
                            CommonReportRequest.this.callback.onError(90001, "response empty");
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
                        // Missing keys fall back to 0 and "", so a failure body without err_no or
                        // err_tips is reported as onError(0, "").
                        int errNo = json.optInt("err_no");
                        String errTips = json.optString("err_tips");
                        if (CommonReportRequest.this.callback != null) {
                            CommonReportRequest.this.callback.onError(errNo, errTips);
                        }
                    }
                });
                return;
            }
            final JSONObject data = json.optJSONObject("data");
            // A successful response with no data object still counts as success and hands the
            // callback an empty JSONObject instead of null.
            if (data != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonReportRequest.this.callback != null) {
                            CommonReportRequest.this.callback.onSuccess(data);
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonReportRequest.this.callback != null) {
                            CommonReportRequest.this.callback.onSuccess(new JSONObject());
                        }
                    }
                });
            }
        } catch (final Throwable t) {
            // Any Throwable, such as a JSONException from non-JSON content, becomes error 90003
            // with the exception's toString() as the message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (CommonReportRequest.this.callback != null) {
                        CommonReportRequest.this.callback.onError(90003, t.toString());
                    }
                }
            });
        }
    }
}
