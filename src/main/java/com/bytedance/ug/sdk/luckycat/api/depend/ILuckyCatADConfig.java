package com.bytedance.ug.sdk.luckycat.api.depend;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback;

import org.json.JSONObject;

/**
 * 激励视频广告接口，需要外部注入
 */
public interface ILuckyCatADConfig {
    /**
     * 播放激励视频
     *
     * @param context   上下文
     * @param rit       广告位
     * @param extraInfo 额外信息
     * @param callback  结果回调
     */
    void startExcitingVideoAdV2(Context context, String rit, JSONObject extraInfo, IRewardVideoAdCallback callback);

    /**
     * 预加载激励视频
     *
     * @param context   上下文
     * @param rit       广告位
     * @param extraInfo 额外信息
     * @param callback  结果回调
     */
    void loadExcitingVideoAd(Context context, String rit, JSONObject extraInfo, IRewardVideoAdCallback callback);
}
