package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWithdrawInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.WithdrawInfo;

import org.json.JSONObject;

/**
 * Fetches a single withdrawal record by id and maps the top-level response fields into a
 * WithdrawInfo.
 */
public final class WithdrawInfoRequest implements Runnable {
    IGetWithdrawInfoCallback callback;
    private String recordId;

    public WithdrawInfoRequest(String str, IGetWithdrawInfoCallback iGetWithdrawInfoCallback) {
        this.callback = iGetWithdrawInfoCallback;
        this.recordId = str;
    }

    @Override
    public final void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String str = ApiUrls.takeCashRecordUrl;
            StringBuilder sb = new StringBuilder(str);
            sb.append("?");
            sb.append("take_cash_record_id=");
            // A null recordId is appended as the text "null".
            sb.append(this.recordId);
            LuckyCatSDK.executeGetByUrl(sb.toString(), new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject jSONObject) {
                    // A null body is reported as 10002 when a callback exists. Without a callback
                    // nothing happens.
                    if (jSONObject == null || WithdrawInfoRequest.this.callback == null) {
                        IGetWithdrawInfoCallback iGetWithdrawInfoCallback = WithdrawInfoRequest.this.callback;
                        if (iGetWithdrawInfoCallback != null) {
                            iGetWithdrawInfoCallback.onFailed(10002, "");
                            return;
                        }
                        return;
                    }
                    try {
                        // Fields are read from the response root, not from a nested object. Absent
                        // fields become 0 or "".
                        WithdrawInfo withdrawInfo = new WithdrawInfo();
                        withdrawInfo.setAmount(jSONObject.optInt("cash_amount"));
                        withdrawInfo.setReason(jSONObject.optString("reason"));
                        withdrawInfo.setCreateTime(jSONObject.optLong("create_time"));
                        withdrawInfo.setModifyTime(jSONObject.optLong("modify_time"));
                        withdrawInfo.setStatus(jSONObject.optInt("status"));
                        withdrawInfo.setType(jSONObject.optInt("take_cash_type"));
                        withdrawInfo.setId(jSONObject.optString("id"));
                        WithdrawInfoRequest.this.callback.onSuccess(withdrawInfo);
                    } catch (Exception e) {
                        Logger.debug("pangrowth-luckycat", e.getMessage(), e);
                        IGetWithdrawInfoCallback iGetWithdrawInfoCallback = WithdrawInfoRequest.this.callback;
                        if (iGetWithdrawInfoCallback != null) {
                            iGetWithdrawInfoCallback.onFailed(10002, "");
                        }
                    }
                }

                @Override
                public void onFailed(int i, String str) {
                    IGetWithdrawInfoCallback iGetWithdrawInfoCallback = WithdrawInfoRequest.this.callback;
                    if (iGetWithdrawInfoCallback != null) {
                        iGetWithdrawInfoCallback.onFailed(i, str);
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
