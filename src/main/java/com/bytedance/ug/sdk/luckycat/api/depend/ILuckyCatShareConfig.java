package com.bytedance.ug.sdk.luckycat.api.depend;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.model.ShareInfo;

/**
 * 分享接口，需要外部注入
 */
public interface ILuckyCatShareConfig {
    /**
     * 分享
     *
     * @param activity  当前页面
     * @param shareInfo 分享内容
     * @return 是否已处理
     */
    boolean share(Activity activity, ShareInfo shareInfo);
}
