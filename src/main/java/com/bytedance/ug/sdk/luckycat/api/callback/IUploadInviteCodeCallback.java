/*
 * Delivers the upload outcome: an InviteCodeModel describing the dialog, or an error code and
 * message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.InviteCodeModel;

/**
 * 上传剪贴板邀请码的回调，成功时返回弹窗数据
 */
public interface IUploadInviteCodeCallback {
    void onSuccess(InviteCodeModel inviteCodeModel);

    void onFailed(int errCode, String errMsg);
}
