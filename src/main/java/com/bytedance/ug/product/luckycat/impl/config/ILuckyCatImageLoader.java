package com.bytedance.ug.product.luckycat.impl.config;

import android.widget.ImageView;

/**
 * 图片加载，由宿主通过 LuckyCatToBConfig 提供
 */
public interface ILuckyCatImageLoader {
    /**
     * 把 url 指向的图片加载到 view 上
     *
     * @param url  图片地址
     * @param view 目标 view
     */
    void loadImage(String url, ImageView view);
}
