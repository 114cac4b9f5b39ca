// Stand-in for the maker's vk ad SDK: the user's "not interested" choice on an ad.
package com.bykv.vk.openvk;

public interface TTVfDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
