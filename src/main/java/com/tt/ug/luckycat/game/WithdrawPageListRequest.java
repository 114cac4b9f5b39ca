/*
 * Fetches the withdraw page's task list from a fixed URL through LuckyCatSDK and turns
 * take_cash_tasks into WithdrawPageModel entries for an IGetWithdrawPageListCallback. run() only
 * starts the GET, with no query parameters. The SDK's network callback parses the response and
 * calls the page-list callback directly. Only a failure while starting the request is posted to
 * the main looper.
 */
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

public final class WithdrawPageListRequest implements Runnable {
    IGetWithdrawPageListCallback callback;

    public WithdrawPageListRequest(IGetWithdrawPageListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            LuckyCatSDK.executeGetByUrl(ApiUrls.takeCashPageDataUrl, new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A null response with a callback present is reported as 10002; with no
                    // callback, nothing happens.
                    if (response == null || WithdrawPageListRequest.this.callback == null) {
                        IGetWithdrawPageListCallback pageListCallback = WithdrawPageListRequest.this.callback;
                        if (pageListCallback != null) {
                            pageListCallback.onFailed(10002, "");
                            return;
                        }
                        return;
                    }
                    try {
                        JSONArray tasks = response.optJSONArray("take_cash_tasks");
                        List pageModels = new ArrayList();
                        // An empty array yields onSuccess with an empty list, while an absent
                        // take_cash_tasks falls through to onFailed(10002, "").
                        if (tasks != null) {
                            for (int i = 0; i < tasks.length(); i++) {
                                JSONObject task = tasks.getJSONObject(i);
                                WithdrawPageModel withdrawPageModel = new WithdrawPageModel();
                                // The pre-check error number is stored as the model's status, 0
                                // when absent.
                                withdrawPageModel.setStatus(task.optInt("pre_check_err_no"));
                                // The match is exact and case-sensitive; any other category, or
                                // none, leaves the daily flag at WithdrawPageModel's default.
                                if ("daily".equals(task.optString("task_category"))) {
                                    withdrawPageModel.setIsDaily(true);
                                }
                                withdrawPageModel.setWithdrawKey(task.optString("task_key"));
                                pageModels.add(withdrawPageModel);
                            }
                            WithdrawPageListRequest.this.callback.onSuccess(pageModels);
                            return;
                        }
                        WithdrawPageListRequest.this.callback.onFailed(10002, "");
                    } catch (Throwable t) {
                        // Anything thrown here, including from the callback's own onSuccess, is
                        // logged and then reported as onFailed(10002, "").
                        Logger.debug("pangrowth-luckycat", t.getMessage(), t);
                        IGetWithdrawPageListCallback pageListCallback = WithdrawPageListRequest.this.callback;
                        if (pageListCallback != null) {
                            pageListCallback.onFailed(10002, "");
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    // SDK failures pass through with their own code and message.
                    IGetWithdrawPageListCallback pageListCallback = WithdrawPageListRequest.this.callback;
                    if (pageListCallback != null) {
                        pageListCallback.onFailed(code, msg);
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
