/*
 * Delivers user info as a UserInfoModel, or an error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.UserInfoModel;

/**
 * 用户信息的回调
 */
public interface IGetUserInfoCallback {
    void onSuccess(UserInfoModel userInfo);

    void onFailed(int errCode, String errMsg);
}
