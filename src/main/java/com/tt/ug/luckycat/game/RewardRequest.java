/*
 * Blocks on the POST, so it belongs off the main thread. run builds a Handler on the main looper
 * and a network callback that forwards to the IGetRewardCallback. It then builds the URL, posts,
 * and lets NetworkGetRequest.deliver turn the response into success or failure. Any throwable
 * while building the URL or requesting becomes failure 90003 through NetworkGetRequest.fail.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import java.util.Map;

import org.json.JSONObject;

/**
 * Claims the reward of a finished task: posts extra to the task-done URL plus method, with
 * customCookies added to the query, and reports the data object on the main looper (failures as
 * NetworkGetRequest gives them). With syncUser, a claimed reward also refreshes the host's
 * reward listener.
 */
public final class RewardRequest implements Runnable {
    private final String method;
    private final JSONObject extra;
    private final boolean syncUser;
    private final Map<String, String> customCookies;
    /**
     * Package-visible and not final, unlike the other fields. A null callback only skips
     * reporting; the syncUser refresh still happens.
     */
    IGetRewardCallback callback;

    public RewardRequest(String method, JSONObject extra, boolean syncUser, Map<String, String> customCookies, IGetRewardCallback callback) {
        this.method = method;
        this.extra = extra;
        this.syncUser = syncUser;
        this.customCookies = customCookies;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Built on the main looper, so it works from pool threads, which have no looper of their
        // own.
        Handler handler = new Handler(Looper.getMainLooper());
        IRequestNetworkCallback result = new IRequestNetworkCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                // Runs only on success and after the callback, so a failed claim never refreshes
                // the reward listener.
                if (syncUser) {
                    LuckyCatSdk.getInstance().notifyRewardChange(true, null);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailed(errCode, errMsg);
                }
            }
        };
        try {
            // method is concatenated straight onto the task-done URL with no separator added, so
            // it has to carry its own path form.
            String url = UrlUtils.appendParams(LuckyCatConfigManager.getInstance().getTaskDoneUrl() + method, customCookies);
            NetResponse response = LuckyCatConfigManager.getInstance().requestPostDefault(20480, url, extra);
            NetworkGetRequest.deliver(response, result, handler);
        } catch (Throwable e) {
            NetworkGetRequest.fail(handler, result, 90003, e.toString());
        }
    }
}
