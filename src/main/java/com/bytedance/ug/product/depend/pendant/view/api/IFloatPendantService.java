/*
 * Contract for the floating pendant: the host reports video start and stop per source, requests
 * tips and view refreshes, sets the click listener, and reads the notify durations and task
 * completion.
 */
package com.bytedance.ug.product.depend.pendant.view.api;

/**
 * 悬浮挂件服务
 */
public interface IFloatPendantService {
    /**
     * 视频开始播放
     *
     * @param from 来源
     */
    void onStartPlayVideo(String from);

    /**
     * 视频播放结束
     *
     * @param from 来源
     */
    void onStopPlayVideo(String from);

    /**
     * 展示提示
     *
     * @param text 提示文案
     * @param time 展示时长
     */
    void showTips(String text, long time);

    /**
     * 刷新挂件状态
     */
    void updateViewState();

    int getVideoNotifyDuration();

    int getArticleNotifyDuration();

    /**
     * 设置挂件点击监听
     */
    void setFloatViewClick(FloatViewClickListener floatViewClickListener);

    /**
     * 任务是否已完成
     */
    boolean isTaskDone();
}
