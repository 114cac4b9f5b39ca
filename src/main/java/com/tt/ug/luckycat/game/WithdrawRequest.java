/*
 * Submits a withdrawal by POSTing task key, amount, type and optional account data to the
 * take-cash URL through LuckyCatSDK, then reports the new record id to an IWithdrawCallback. run()
 * builds the body and starts the request. The SDK's network callback calls the withdraw callback
 * directly. Only a failure while building the body or starting the request is posted to the main
 * looper.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IWithdrawCallback;
import com.bytedance.ug.sdk.luckycat.api.model.WithdrawParams;

import org.json.JSONObject;

public final class WithdrawRequest implements Runnable {
    IWithdrawCallback callback;
    /**
     * May be null, in which case the body stays empty.
     */
    private WithdrawParams params;

    public WithdrawRequest(WithdrawParams params, IWithdrawCallback callback) {
        this.callback = callback;
        this.params = params;
    }

    @Override
    public final void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = ApiUrls.takeCashUrl;
            JSONObject body = new JSONObject();
            WithdrawParams withdrawParams = this.params;
            // With null params an empty JSON object is still posted.
            if (withdrawParams != null) {
                body.put("task_key", withdrawParams.getKey());
                body.put("cash_amount", this.params.getAmount());
                body.put("take_cash_type", this.params.getWithdrawType());
                // Each optional field is left out when null or empty: an account number of "" with
                // account name "A" puts only account_name into the body.
                if (!TextUtils.isEmpty(this.params.getAccountNumber())) {
                    body.put("account", this.params.getAccountNumber());
                }
                if (!TextUtils.isEmpty(this.params.getAccountName())) {
                    body.put("account_name", this.params.getAccountName());
                }
                if (!TextUtils.isEmpty(this.params.getBizData())) {
                    body.put("biz_data", this.params.getBizData());
                }
                if (!TextUtils.isEmpty(this.params.getExtra())) {
                    body.put("extra", this.params.getExtra());
                }
            }
            LuckyCatSDK.executePostByUrl(url, body, new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A null response with a callback present is reported as 10002; with no
                    // callback, nothing happens.
                    if (response == null || WithdrawRequest.this.callback == null) {
                        IWithdrawCallback withdrawCallback = WithdrawRequest.this.callback;
                        if (withdrawCallback != null) {
                            withdrawCallback.onFailed(10002, "");
                            return;
                        }
                        return;
                    }
                    // A missing take_cash_record_id gives onSuccess(""), not a failure; this id is
                    // what WithdrawInfoRequest looks a record up by.
                    WithdrawRequest.this.callback.onSuccess(response.optString("take_cash_record_id"));
                }

                @Override
                public void onFailed(int code, String msg) {
                    IWithdrawCallback withdrawCallback = WithdrawRequest.this.callback;
                    if (withdrawCallback != null) {
                        withdrawCallback.onFailed(code, msg);
                    }
                }
            });
        } catch (Throwable unused) {
            // Exceptions from building the body or starting the POST end here as onFailed(10002,
            // "") on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (WithdrawRequest.this.callback != null) {
                        WithdrawRequest.this.callback.onFailed(10002, "");
                    }
                }
            });
        }
    }
}
