/*
 * Returns the user's invite code, or an error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 获取邀请码的回调
 */
public interface IGetInviteCodeCallback {
    void onSuccess(String inviteCode);

    void onFailed(int errCode, String errMsg);
}
