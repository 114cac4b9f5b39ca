/*
 * Reward claim result carrying the server's data object, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * 领取奖励的回调，成功时返回服务端的 data
 */
public interface IGetRewardCallback {
    void onSuccess(JSONObject data);

    void onFailed(int errCode, String errMsg);
}
