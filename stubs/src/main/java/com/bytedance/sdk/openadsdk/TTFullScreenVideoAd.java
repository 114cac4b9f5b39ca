// Stand-in for the maker's open ad SDK: a loaded full-screen video ad. The placeholder has no
// video; showing it reports show, complete and close on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;

public class TTFullScreenVideoAd {

    private final Handler mainHandler;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, this stub does nothing, while the SDK shows the ad on its own screen
     * either way.
     */
    public void showFullScreenVideoAd(Activity activity) {
        FullScreenVideoAdInteractionListener shown = listener;
        if (shown == null) {
            return;
        }
        mainHandler.post(() -> {
            shown.onAdShow();
            shown.onVideoComplete();
            shown.onAdClose();
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
