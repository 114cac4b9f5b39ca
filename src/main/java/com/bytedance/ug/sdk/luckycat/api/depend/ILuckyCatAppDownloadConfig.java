package com.bytedance.ug.sdk.luckycat.api.depend;

import com.bytedance.ug.sdk.luckycat.api.download.ILuckyCatAppDownloadCallback;
import com.bytedance.ug.sdk.luckycat.api.download.ILuckyCatAppDownloadManager;

/**
 * 应用下载接口，需要外部注入
 */
public interface ILuckyCatAppDownloadConfig {
    /**
     * 创建下载管理器
     *
     * @param callback 下载回调
     * @return 下载管理器
     */
    ILuckyCatAppDownloadManager createAppDownloadManager(ILuckyCatAppDownloadCallback callback);
}
