/*
 * Fetches a single withdrawal record by its id and maps the response's top-level fields onto one
 * WithdrawInfo for an IGetWithdrawInfoCallback. run() starts a GET through LuckyCatSDK, and the
 * SDK's network callback builds the result and calls the info callback directly. Only a failure
 * while starting the request is posted to the main looper. Failures from this code report 10002
 * with an empty message; SDK failures keep their own code.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWithdrawInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.WithdrawInfo;

import org.json.JSONObject;

public final class WithdrawInfoRequest implements Runnable {
    IGetWithdrawInfoCallback callback;
    /**
     * Appended to the query as given; StringBuilder.append turns a null id into the text null.
     */
    private String recordId;

    public WithdrawInfoRequest(String recordId, IGetWithdrawInfoCallback callback) {
        this.callback = callback;
        this.recordId = recordId;
    }

    @Override
    public final void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = ApiUrls.takeCashRecordUrl;
            StringBuilder urlBuilder = new StringBuilder(url);
            urlBuilder.append("?");
            urlBuilder.append("take_cash_record_id=");
            // WithdrawRequest hands its caller a take_cash_record_id on success, the same kind of
            // value this parameter carries.
            urlBuilder.append(this.recordId);
            LuckyCatSDK.executeGetByUrl(urlBuilder.toString(), new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A null response with a callback present is reported as 10002; with no
                    // callback, nothing happens.
                    if (response == null || WithdrawInfoRequest.this.callback == null) {
                        IGetWithdrawInfoCallback infoCallback = WithdrawInfoRequest.this.callback;
                        if (infoCallback != null) {
                            infoCallback.onFailed(10002, "");
                            return;
                        }
                        return;
                    }
                    try {
                        WithdrawInfo withdrawInfo = new WithdrawInfo();
                        // Fields are read from the response root, not from a nested object; absent
                        // numbers become 0 and absent strings "".
                        withdrawInfo.setAmount(response.optInt("cash_amount"));
                        withdrawInfo.setReason(response.optString("reason"));
                        withdrawInfo.setCreateTime(response.optLong("create_time"));
                        withdrawInfo.setModifyTime(response.optLong("modify_time"));
                        withdrawInfo.setStatus(response.optInt("status"));
                        withdrawInfo.setType(response.optInt("take_cash_type"));
                        withdrawInfo.setId(response.optString("id"));
                        WithdrawInfoRequest.this.callback.onSuccess(withdrawInfo);
                    } catch (Exception e) {
                        Logger.debug("pangrowth-luckycat", e.getMessage(), e);
                        IGetWithdrawInfoCallback infoCallback = WithdrawInfoRequest.this.callback;
                        if (infoCallback != null) {
                            infoCallback.onFailed(10002, "");
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    // SDK failures pass through with their own code and message.
                    IGetWithdrawInfoCallback infoCallback = WithdrawInfoRequest.this.callback;
                    if (infoCallback != null) {
                        infoCallback.onFailed(code, msg);
                    }
                }
            });
        } catch (Throwable unused) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (WithdrawInfoRequest.this.callback != null) {
                        WithdrawInfoRequest.this.callback.onFailed(10002, "");
                    }
                }
            });
        }
    }
}
