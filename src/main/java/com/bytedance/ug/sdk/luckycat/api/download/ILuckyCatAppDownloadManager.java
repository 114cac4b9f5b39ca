package com.bytedance.ug.sdk.luckycat.api.download;

/**
 * 宿主提供的应用下载管理器
 */
public interface ILuckyCatAppDownloadManager {
}
