/*
 * Loads the task list and hands its data object to an IRequestNetworkCallback on the main thread.
 * run builds a GET URL from the API base URL plus "task/list", optionally adding a polaris_page
 * query, and blocks on LuckyCatConfigManager.requestGet. The reply is then checked in turn for
 * empty content (90001), an unsuccessful envelope (the server's err_no and err_tips) and a missing
 * data object (90002). Each of these ends in exactly one posted callback, as do exceptions, which
 * are reported as 90003.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public final class GetTaskListRequest implements Runnable {
    /**
     * Optional page selector; null or empty leaves the URL without a query string.
     */
    private String polarisPage;
    IRequestNetworkCallback taskListCallback;

    public GetTaskListRequest(String polarisPage, IRequestNetworkCallback taskListCallback) {
        this.polarisPage = polarisPage;
        this.taskListCallback = taskListCallback;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            final String url = LuckyCatConfigManager.getInstance().getApiBaseUrl() + "task/list";
            StringBuilder getUrl = new StringBuilder(url);
            if (!TextUtils.isEmpty(polarisPage)) {
                // The value is appended without encoding; for example, "main" gives the base URL
                // followed by "task/list?polaris_page=main".
                getUrl.append("?polaris_page=").append(polarisPage);
            }
            // Blocks the running thread until the reply arrives, so running this on the main
            // thread would block it; a null response or unparsable content ends in the catch with
            // code 90003.
            final NetResponse netResponse = LuckyCatConfigManager.getInstance().requestGet(20480, getUrl.toString(), null);
            if (TextUtils.isEmpty(netResponse.getContent())) {
                //出错了
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskListCallback != null) {
                            taskListCallback.onFailed(90001, "response empty");
                        }
                    }
                });
                return;
            }
            final JSONObject jsonObject = new JSONObject(netResponse.getContent());
            // ResponseUtils.isSuccess decides acceptance; on rejection, the server's err_no and
            // err_tips become the failure code and message, defaulting to 0 and an empty string
            // when absent.
            if (!ResponseUtils.isSuccess(jsonObject)) {
                //出错了
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final int errNo = jsonObject.optInt("err_no");
                        final String errTips = jsonObject.optString("err_tips");
                        if (taskListCallback != null) {
                            taskListCallback.onFailed(errNo, errTips);
                        }
                    }
                });
                return;
            }
            final JSONObject data = jsonObject.optJSONObject("data");
            // Only the data object is delivered, not the envelope; a missing data field, or one
            // that is not a JSON object, gives 90002 "data empty".
            if (data != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskListCallback != null) {
                            taskListCallback.onSuccess(data);
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskListCallback != null) {
                            taskListCallback.onFailed(90002, "data empty");
                        }
                    }
                });
            }
        } catch (final Throwable e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (taskListCallback != null) {
                        taskListCallback.onFailed(90003, e.toString());
                    }
                }
            });

        }
    }

}
