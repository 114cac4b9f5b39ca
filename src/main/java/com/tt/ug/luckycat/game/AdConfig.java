/*
 * Hands the SDK's reward-video calls to RewardVideoAdLoader by rit: loadExcitingVideoAd preloads
 * an ad and startExcitingVideoAdV2 shows one, and each logs the rit first.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatADConfig;

import org.json.JSONObject;

/**
 * The SDK's reward-video ads, played through the ad SDK on the class path (RewardVideoAdLoader).
 */
public final class AdConfig implements ILuckyCatADConfig {

    private static final String TAG = "AdConfig";

    @Override
    public void startExcitingVideoAdV2(Context context, String rit, JSONObject extraInfo, IRewardVideoAdCallback callback) {
        Logger.debug(TAG, "startExcitingVideoAdV2 rit = " + rit);
        // Only the context, the rit and the callback go to the loader; extraInfo is not passed on.
        RewardVideoAdLoader.startRewardVideoAd(context, rit, callback);
    }

    @Override
    public void loadExcitingVideoAd(Context context, String rit, JSONObject extraInfo, IRewardVideoAdCallback callback) {
        Logger.debug(TAG, "loadExcitingVideoAd rit = " + rit);
        // As in the start call, extraInfo is dropped here.
        RewardVideoAdLoader.preloadRewardVideoAd(context, rit, callback);
    }
}
