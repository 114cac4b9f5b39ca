// Stand-in for the maker's vk ad SDK: a loaded full-screen video ad. The placeholder has no
// video; showing it reports show, complete and close on the main looper.
package com.bykv.vk.openvk;

import android.app.Activity;
import android.os.Handler;

public class TTFullVideoObject {

    private final Handler mainHandler;
    private FullVideoVsInteractionListener listener;

    TTFullVideoObject(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void setFullScreenVideoAdInteractionListener(FullVideoVsInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullVideoVs(Activity activity) {
        FullVideoVsInteractionListener shown = listener;
        if (shown == null) {
            return;
        }
        mainHandler.post(() -> {
            shown.onShow();
            shown.onVideoComplete();
            shown.onClose();
        });
    }

    public interface FullVideoVsInteractionListener {
        void onShow();

        void onClose();

        void onSkippedVideo();

        void onVideoBarClick();

        void onVideoComplete();
    }
}
