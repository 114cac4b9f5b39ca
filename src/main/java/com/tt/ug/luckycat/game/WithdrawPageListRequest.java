package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWithdrawPageListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.WithdrawPageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the withdrawal page's task list and turns each take_cash_tasks entry into a
 * WithdrawPageModel.
 */
public final class WithdrawPageListRequest implements Runnable {
    IGetWithdrawPageListCallback callback;

    public WithdrawPageListRequest(IGetWithdrawPageListCallback iGetWithdrawPageListCallback) {
        this.callback = iGetWithdrawPageListCallback;
    }

    @Override
    public final void run() {
        // This handler only delivers a failure thrown while dispatching the request, as 10002 on
        // the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            // The URL takes no query parameters and is used as it stands.
            LuckyCatSDK.executeGetByUrl(ApiUrls.takeCashPageDataUrl, new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject jSONObject) {
                    // A null body is reported as 10002 when a callback exists. Without a callback
                    // nothing happens.
                    if (jSONObject == null || WithdrawPageListRequest.this.callback == null) {
                        IGetWithdrawPageListCallback iGetWithdrawPageListCallback = WithdrawPageListRequest.this.callback;
                        if (iGetWithdrawPageListCallback != null) {
                            iGetWithdrawPageListCallback.onFailed(10002, "");
                            return;
                        }
                        return;
                    }
                    try {
                        JSONArray optJSONArray = jSONObject.optJSONArray("take_cash_tasks");
                        List arrayList = new ArrayList();
                        // A missing take_cash_tasks is failure 10002. An empty array is success
                        // with an empty list.
                        if (optJSONArray != null) {
                            for (int i = 0; i < optJSONArray.length(); i++) {
                                JSONObject jSONObject2 = optJSONArray.getJSONObject(i);
                                WithdrawPageModel withdrawPageModel = new WithdrawPageModel();
                                // pre_check_err_no is stored as the status and reads as 0 when
                                // absent.
                                withdrawPageModel.setStatus(jSONObject2.optInt("pre_check_err_no"));
                                // Only the exact string "daily" sets the flag. Any other category,
                                // or none, leaves the model's default.
                                if ("daily".equals(jSONObject2.optString("task_category"))) {
                                    withdrawPageModel.setIsDaily(true);
                                }
                                withdrawPageModel.setWithdrawKey(jSONObject2.optString("task_key"));
                                arrayList.add(withdrawPageModel);
                            }
                            WithdrawPageListRequest.this.callback.onSuccess(arrayList);
                            return;
                        }
                        WithdrawPageListRequest.this.callback.onFailed(10002, "");
                    } catch (Throwable th) {
                        Logger.debug("pangrowth-luckycat", th.getMessage(), th);
                        IGetWithdrawPageListCallback iGetWithdrawPageListCallback2 = WithdrawPageListRequest.this.callback;
                        if (iGetWithdrawPageListCallback2 != null) {
                            iGetWithdrawPageListCallback2.onFailed(10002, "");
                        }
                    }
                }

                @Override
                public void onFailed(int i, String str) {
                    IGetWithdrawPageListCallback iGetWithdrawPageListCallback = WithdrawPageListRequest.this.callback;
                    if (iGetWithdrawPageListCallback != null) {
                        iGetWithdrawPageListCallback.onFailed(i, str);
                    }
                }
            });
        } catch (Throwable unused) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (WithdrawPageListRequest.this.callback != null) {
                        WithdrawPageListRequest.this.callback.onFailed(10002, "");
                    }
                }
            });
        }
    }
}
