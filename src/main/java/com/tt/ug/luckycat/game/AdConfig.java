package com.tt.ug.luckycat.game;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatADConfig;

import org.json.JSONObject;

/**
 * The SDK's reward-video ads. No ad SDK of this build serves reward videos yet, so each request
 * fails at once with NO_AD and the caller takes its no-ad path.
 */
public final class AdConfig implements ILuckyCatADConfig {

    private static final String TAG = "AdConfig";

    public static final int NO_AD = -1;

    @Override
    public void startExcitingVideoAdV2(Context context, String rit, JSONObject extraInfo, IRewardVideoAdCallback callback) {
        Logger.debug(TAG, "startExcitingVideoAdV2 rit = " + rit);
        callback.onRewardFail(NO_AD, "no reward video ad for rit " + rit, NO_AD);
    }

    @Override
    public void loadExcitingVideoAd(Context context, String rit, JSONObject extraInfo, IRewardVideoAdCallback callback) {
        Logger.debug(TAG, "loadExcitingVideoAd rit = " + rit);
        callback.onRewardFail(NO_AD, "no reward video ad for rit " + rit, NO_AD);
    }
}
