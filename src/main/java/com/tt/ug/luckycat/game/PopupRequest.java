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
    PopupCallback callback;

    public PopupRequest(PopupCallback popupCallback) {
        this.callback = popupCallback;
    }

    @Override
    public final void run() {
        // Created before the try so the catch block can post through it too.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(LuckyCatConfigManager.getInstance().getApiBaseUrl());
            sb.append("popup/get");
            sb.append("?key=my_tab");
            sb.append("&page=my_tab");
            // requestGet returns its response directly, so run() blocks until it completes.
            NetResponse requestGet = LuckyCatConfigManager.getInstance().requestGet(20480, sb.toString(), null);
            if (TextUtils.isEmpty(requestGet.getContent())) {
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
            final JSONObject jSONObject = new JSONObject(requestGet.getContent());
            // Every failure, whatever its cause, reaches the callback as a plain onFailed with no
            // code or message.
            if (!ResponseUtils.isSuccess(jSONObject)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jSONObject.optInt("err_no");
                        jSONObject.optString("err_tips");
                        if (PopupRequest.this.callback != null) {
                            PopupRequest.this.callback.onFailed();
                        }
                    }
                });
                return;
            }
            final JSONObject optJSONObject = jSONObject.optJSONObject("data");
            // Parsing happens inside the posted runnable, so it runs on the main thread.
            if (optJSONObject != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PopupInfo popupData;
                        if (optJSONObject == null) {
                            popupData = null;
                        } else {
                            PopupInfo popupData3 = new PopupInfo();
                            JSONObject imageInfo = optJSONObject.optJSONObject("image_info");
                            // Without image_info, imageUrl, imageWidth and imageHeight keep
                            // PopupInfo's own defaults, not the "" and 0 used below.
                            if (imageInfo != null) {
                                popupData3.imageUrl = imageInfo.optString("url", "");
                                popupData3.imageWidth = imageInfo.optInt("width", 0);
                                popupData3.imageHeight = imageInfo.optInt("height", 0);
                            }
                            // Each field has an explicit fallback, false or "". A data object of
                            // {} therefore yields a PopupInfo with popUp false and empty strings.
                            popupData3.popUp = optJSONObject.optBoolean("pop_up", false);
                            popupData3.popKey = optJSONObject.optString("pop_key", "");
                            popupData3.callbackUrl = optJSONObject.optString("callback_url", "");
                            popupData3.actionUrl = optJSONObject.optString("action_url", "");
                            popupData3.destination = optJSONObject.optString("destination", "");
                            popupData = popupData3;
                        }
                        PopupInfo popupData4 = popupData;
                        if (PopupRequest.this.callback != null) {
                            PopupRequest.this.callback.onSuccess(popupData4);
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PopupRequest.this.callback != null) {
                            PopupRequest.this.callback.onFailed();
                        }
                    }
                });
            }
        } catch (final Throwable th) {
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

    public interface PopupCallback {
        void onFailed();

        void onSuccess(PopupInfo popupData);
    }
}
