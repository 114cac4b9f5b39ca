package com.bytedance.ug.sdk.luckycat.api.download;

/**
 * 应用下载的回调，交给宿主的 ILuckyCatAppDownloadConfig.createAppDownloadManager
 */
public interface ILuckyCatAppDownloadCallback {
}
