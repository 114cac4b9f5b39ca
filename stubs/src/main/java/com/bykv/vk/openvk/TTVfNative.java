// Stand-in for the maker's vk ad SDK: loads ads. Every request is answered on the main looper
// with plain placeholder ads; there is no network and no real ad.
package com.bykv.vk.openvk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTVfNative {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTVfNative(Context context) {
        this.context = context;
    }

    public void loadFullVideoVs(VfSlot vfSlot, FullScreenVideoAdListener listener) {
        TTFullVideoObject ad = new TTFullVideoObject(mainHandler);
        mainHandler.post(() -> {
            listener.onFullVideoVsLoad(ad);
            // The placeholder has nothing to download, so it is cached as soon as it is loaded;
            // both forms of the report are made.
            listener.onFullVideoCached();
            listener.onFullVideoCached(ad);
        });
    }

    public void loadBnExpressVb(VfSlot vfSlot, NtExpressVfListener listener) {
        List<TTNtExpressObject> ads = new ArrayList<>();
        for (int i = 0; i < vfSlot.getAdCount(); i++) {
            ads.add(new TTNtExpressObject(context, mainHandler,
                    vfSlot.getExpressViewWidth(), vfSlot.getExpressViewHeight()));
        }
        mainHandler.post(() -> listener.onNtExpressVnLoad(ads));
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullVideoVsLoad(TTFullVideoObject ad);

        void onFullVideoCached();

        void onFullVideoCached(TTFullVideoObject ad);
    }

    public interface NtExpressVfListener {
        void onError(int code, String message);

        void onNtExpressVnLoad(List<TTNtExpressObject> ads);
    }
}
