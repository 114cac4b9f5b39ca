/*
 * run() builds the URL, waits on requestGet, checks the status with ResponseUtils.isSuccess and
 * queues one callback call on the main looper. An empty body, a failed status, a missing data
 * object and any exception all end in onFailed() with no details. Only a present data object leads
 * to onSuccess, and it is turned into a PopupInfo inside the posted runnable.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

/**
 * Requests the popup for the my_tab key and page, and parses its data object into a PopupInfo on
 * the main looper.
 */
public final class PopupRequest implements Runnable {
    /**
     * Read inside the posted runnables, so a null value at delivery time suppresses the
     * notification.
     */
    PopupCallback callback;

    public PopupRequest(PopupCallback popupCallback) {
        this.callback = popupCallback;
    }

    @Override
    public final void run() {
        // Created before the try so that the catch block can post through the same handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            StringBuilder url = new StringBuilder();
            url.append(LuckyCatConfigManager.getInstance().getApiBaseUrl());
            url.append("popup/get");
            // Both query parameters are fixed, so the full URL is always the API base URL followed
            // by popup/get?key=my_tab&page=my_tab.
            url.append("?key=my_tab");
            url.append("&page=my_tab");
            NetResponse response = LuckyCatConfigManager.getInstance().requestGet(20480, url.toString(), null);
            // An empty body fails at once, without parsing.
            if (TextUtils.isEmpty(response.getContent())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PopupRequest.this.callback != null) {
                            PopupRequest.this.callback.onFailed();
                        }
                    }
                });
                return;
            }
            final JSONObject json = new JSONObject(response.getContent());
            // The callback gets no code or message for a server-reported failure; it only learns
            // that the fetch failed.
            if (!ResponseUtils.isSuccess(json)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        json.optInt("err_no");
                        json.optString("err_tips");
                        if (PopupRequest.this.callback != null) {
                            PopupRequest.this.callback.onFailed();
                        }
                    }
                });
                return;
            }
            // Declared final so the posted runnable can still read it after run() has returned.
            final JSONObject data = json.optJSONObject("data");
            if (data != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PopupInfo popupData;
                        if (data == null) {
                            popupData = null;
                        } else {
                            // Example: data {"pop_up":true,"pop_key":"k"} with no image_info gives
                            // popUp true, popKey "k", and "" for callbackUrl, actionUrl and
                            // destination.
                            PopupInfo info = new PopupInfo();
                            JSONObject imageInfo = data.optJSONObject("image_info");
                            // Without image_info, imageUrl, imageWidth and imageHeight keep
                            // PopupInfo's own defaults, not the "" and 0 used below.
                            if (imageInfo != null) {
                                info.imageUrl = imageInfo.optString("url", "");
                                info.imageWidth = imageInfo.optInt("width", 0);
                                info.imageHeight = imageInfo.optInt("height", 0);
                            }
                            // Each field has an explicit fallback, false or "". A data object of
                            // {} therefore yields a PopupInfo with popUp false and empty strings.
                            info.popUp = data.optBoolean("pop_up", false);
                            info.popKey = data.optString("pop_key", "");
                            info.callbackUrl = data.optString("callback_url", "");
                            info.actionUrl = data.optString("action_url", "");
                            info.destination = data.optString("destination", "");
                            popupData = info;
                        }
                        if (PopupRequest.this.callback != null) {
                            PopupRequest.this.callback.onSuccess(popupData);
                        }
                    }
                });
            } else {
                // A missing data object is reported as failure, not as an empty PopupInfo.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PopupRequest.this.callback != null) {
                            PopupRequest.this.callback.onFailed();
                        }
                    }
                });
            }
        } catch (final Throwable t) {
            // Any Throwable, including a JSONException from non-JSON content, ends in onFailed().
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (PopupRequest.this.callback != null) {
                        PopupRequest.this.callback.onFailed();
                    }
                }
            });
        }
    }

    /**
     * onSuccess receives the PopupInfo built on the main thread from the response's data object.
     */
    public interface PopupCallback {
        void onFailed();

        void onSuccess(PopupInfo popupData);
    }
}
