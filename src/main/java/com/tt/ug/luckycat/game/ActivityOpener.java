package com.tt.ug.luckycat.game;

import android.app.Activity;

/**
 * A strategy for opening an Activity, reporting its outcome through OpenCallback.
 */
public interface ActivityOpener {
    /**
     * 打开一个Activity
     *
     * @param activity 当前的activity
     * @param callback 打开结果回调
     */
    void open(Activity activity, OpenCallback callback);

    /**
     * 使用状态
     */
    boolean isReady();

    /**
     * 标识key
     */
    String getKey();

    interface OpenCallback {
        /**
         * 成功打开了Activity
         */
        void onSuccess();

        /**
         * 打开Activity失败
         */
        void onFailure();
    }
}
