/*
 * Either gives the days left and the text of a reminder, or dismisses.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 金币清零提醒的回调。无需提醒或请求失败时只回调 onDismiss
 */
public interface IGetNoticeInfoCallback {
    /**
     * @param day 距离清零的天数
     * @param msg 提醒文案
     */
    void onNoticeDestroyInfo(int day, String msg);

    void onDismiss();
}
