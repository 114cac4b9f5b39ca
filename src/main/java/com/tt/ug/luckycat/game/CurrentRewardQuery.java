/*
 * Fetches the wallet's inner info synchronously through LuckyCatConfigManager.requestGet, so run
 * belongs on a background thread. NetworkGetRequest.deliver checks the response and drives
 * networkCallback through a main-looper handler. networkCallback turns a success body into a
 * CurrentRewardData. Exceptions go to NetworkGetRequest.fail with the same handler and callback,
 * so callback hears of every outcome in one way.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.callback.CurrentRewardData;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

/**
 * Reads the user's current gold and cash (wallet/inner/info) and reports them on the main looper;
 * failures as NetworkGetRequest gives them.
 */
public final class CurrentRewardQuery implements Runnable {
    IGetRewardOneTimeCallback callback;

    public CurrentRewardQuery(IGetRewardOneTimeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // A new main-looper handler for each run; deliver and fail both use it.
        Handler handler = new Handler(Looper.getMainLooper());
        IRequestNetworkCallback networkCallback = new IRequestNetworkCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    // optInt reads a missing key as 0, so a partial body yields zeros instead of
                    // failing. The arguments are gold, rmb, display_gold and display_rmb, in that
                    // order.
                    callback.onSuccess(new CurrentRewardData(data.optInt("gold"), data.optInt("rmb"),
                            data.optInt("display_gold"), data.optInt("display_rmb")));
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
            // No query parameters are passed; 20480 is passed through unchanged.
            NetResponse response = LuckyCatConfigManager.getInstance().requestGet(20480, LuckyCatConfigManager.getInstance().getWalletInnerInfoUrl(), null);
            NetworkGetRequest.deliver(response, networkCallback, handler);
        } catch (Throwable e) {
            // Any throw, including one from LuckyCatConfigManager itself, is reported with code
            // 90003 and the exception's text.
            NetworkGetRequest.fail(handler, networkCallback, 90003, e.toString());
        }
    }
}
