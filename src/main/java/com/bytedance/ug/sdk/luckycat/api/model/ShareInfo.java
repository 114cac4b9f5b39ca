/*
 * Read-only; instances come only from extract, as no setters exist.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

import org.json.JSONObject;

/**
 * H5 发起的一次分享，交给宿主的 ILuckyCatShareConfig.share
 */
public class ShareInfo {
    private String mPlatform;
    private String mTitle;
    private String mDesc;
    private String mUrl;
    private String mImageUrl;

    /**
     * 分享渠道，例如 "wechat"、"wechat_moments"
     */
    public String getPlatform() {
        return mPlatform;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * 分享出去的链接
     */
    public String getUrl() {
        return mUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Reads the bridge call's data object. Missing fields read as "".
     */
    public static ShareInfo extract(JSONObject data) {
        // A null data argument throws NullPointerException at the first optString call, so callers
        // must pass an object.
        ShareInfo shareInfo = new ShareInfo();
        // Platform is stored as given; an unknown channel name is not rejected here.
        shareInfo.mPlatform = data.optString("platform");
        shareInfo.mTitle = data.optString("title");
        shareInfo.mDesc = data.optString("desc");
        // optString turns a non-string value into its text, so a number 5 becomes "5".
        shareInfo.mUrl = data.optString("url");
        shareInfo.mImageUrl = data.optString("image_url");
        return shareInfo;
    }
}
