package com.bytedance.ug.sdk.luckycat.api.depend;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.callback.IQrScanCallback;

/**
 * 扫码接口，需要外部注入
 */
public interface ILuckyCatQrScanConfig {
    /**
     * 打开扫码
     *
     * @param activity 当前页面
     * @param callback 扫码结果回调
     */
    void startQrScan(Activity activity, IQrScanCallback callback);
}
