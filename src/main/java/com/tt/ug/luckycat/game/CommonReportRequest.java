package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestCommonCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

/**
 * Posts a typed report to report/common and hands the response's data object back on the main
 * looper.
 */
public final class CommonReportRequest implements Runnable {
    IRequestCommonCallback callback;
    private JSONObject extra;
    private String type;

    /**
     * extra must not be null. run() calls toString on it, and a null throws and surfaces as error
     * 90003.
     */
    public CommonReportRequest(String str, @NonNull JSONObject jSONObject, IRequestCommonCallback iRequestCommonCallback) {
        this.callback = iRequestCommonCallback;
        this.type = str;
        this.extra = jSONObject;
    }

    @Override
    public final void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(LuckyCatConfigManager.getInstance().getApiBaseUrl());
            sb.append("report/common");
            String sb2 = sb.toString();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("type", this.type);
            // extra is sent as a JSON string, not as a nested object. For example, type "t" with
            // extra {"a":1} is sent as {"type":"t","extra":"{\"a\":1}"}.
            jSONObject.put("extra", this.extra.toString());
            NetResponse requestPostDefault = LuckyCatConfigManager.getInstance().requestPostDefault(20480, sb2, jSONObject);
            // Error codes: 90001 for an empty body, the server's err_no and err_tips for a
            // non-success envelope, and 90003 with the exception text for anything thrown.
            if (TextUtils.isEmpty(requestPostDefault.getContent())) {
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
            final JSONObject jSONObject2 = new JSONObject(requestPostDefault.getContent());
            if (!ResponseUtils.isSuccess(jSONObject2)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int optInt = jSONObject2.optInt("err_no");
                        String optString = jSONObject2.optString("err_tips");
                        if (CommonReportRequest.this.callback != null) {
                            CommonReportRequest.this.callback.onError(optInt, optString);
                        }
                    }
                });
                return;
            }
            final JSONObject optJSONObject = jSONObject2.optJSONObject("data");
            // A missing data object still counts as success and passes an empty JSONObject, so
            // onSuccess never receives null.
            if (optJSONObject != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonReportRequest.this.callback != null) {
                            CommonReportRequest.this.callback.onSuccess(optJSONObject);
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
        } catch (final Throwable th) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (CommonReportRequest.this.callback != null) {
                        CommonReportRequest.this.callback.onError(90003, th.toString());
                    }
                }
            });
        }
    }
}
