// Stand-in for the maker's open ad SDK: a loaded reward video ad. The placeholder has no video;
// showing it reports, on the main looper, show, complete, the reward verified and close, in that
// order, as a video watched to its end would.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;

public class TTRewardVideoAd {

    private final Handler mainHandler;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** A reward video plays once: a second show reports a video error. */
    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener shownListener = listener;
        if (shownListener == null) {
            return;
        }
        if (shown) {
            mainHandler.post(shownListener::onVideoError);
            return;
        }
        shown = true;
        mainHandler.post(() -> {
            shownListener.onAdShow();
            shownListener.onVideoComplete();
            // The verify flag, amount and name are fixed in this stub; the SDK reports the reward
            // set for the ad and whether it was granted.
            shownListener.onRewardVerify(true, 1, "reward");
            shownListener.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        /** {@code rewardVerify} is true when the watch earned the reward. */
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
