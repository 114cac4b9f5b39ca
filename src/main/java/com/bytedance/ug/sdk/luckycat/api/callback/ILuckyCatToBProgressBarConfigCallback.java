/*
 * Delivers a progress bar config, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.ProgressBarConfig;

/**
 * 进度条配置的回调
 */
public interface ILuckyCatToBProgressBarConfigCallback {
    void onSuccess(ProgressBarConfig config);

    void onFailed(int errCode, String errMsg);
}
