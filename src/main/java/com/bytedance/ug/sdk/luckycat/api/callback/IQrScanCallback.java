package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 扫码的回调，交给宿主的扫码实现
 */
public interface IQrScanCallback {
}
