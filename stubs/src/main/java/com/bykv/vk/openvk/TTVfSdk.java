// Stand-in for the maker's vk ad SDK: its entry point. The stand-in fills every request with a
// plain placeholder ad and pretends nothing more.
package com.bykv.vk.openvk;

public final class TTVfSdk {

    private static final TTVfManager VF_MANAGER = new TTVfManager();

    private TTVfSdk() {
    }

    public static TTVfManager getVfManager() {
        return VF_MANAGER;
    }
}
