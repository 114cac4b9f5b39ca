/*
 * Fetches the current user's profile and delivers it as a UserInfoModel. run issues a blocking GET
 * to the API base URL plus "user/info" via LuckyCatConfigManager. It rejects empty content
 * (90001), an unsuccessful envelope (the server's err_no and err_tips) and a missing data object
 * (90002), and otherwise converts data with UserInfoModel.extract. Every result, including
 * exceptions reported as 90003, is posted to the main thread for the IGetUserInfoCallback.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetUserInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.api.model.UserInfoModel;

import org.json.JSONObject;

public final class GetUserInfoRequest implements Runnable {

    IGetUserInfoCallback userInfoCallback;

    public GetUserInfoRequest(IGetUserInfoCallback userInfoCallback) {
        this.userInfoCallback = userInfoCallback;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            final String url = LuckyCatConfigManager.getInstance().getApiBaseUrl() + "user/info";
            StringBuilder getUrl = new StringBuilder(url);
            // Waits on the running thread for the reply; a null response throws on getContent and
            // is caught below.
            final NetResponse netResponse = LuckyCatConfigManager.getInstance().requestGet(20480, getUrl.toString(), null);
            if (TextUtils.isEmpty(netResponse.getContent())) {
                //出错了
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (userInfoCallback != null) {
                            userInfoCallback.onFailed(90001, "response empty");
                        }
                    }
                });
                return;
            }
            final JSONObject jsonObject = new JSONObject(netResponse.getContent());
            if (!ResponseUtils.isSuccess(jsonObject)) {
                //出错了
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read inside the posted task from the captured envelope; absent fields
                        // give 0 and an empty string.
                        final int errNo = jsonObject.optInt("err_no");
                        final String errTips = jsonObject.optString("err_tips");
                        if (userInfoCallback != null) {
                            userInfoCallback.onFailed(errNo, errTips);
                        }
                    }
                });
                return;
            }
            final JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                // Conversion happens on the thread running this Runnable, before posting, so an
                // exception from extract skips onSuccess and is reported as 90003 instead.
                final UserInfoModel userInfoModel = UserInfoModel.extract(data);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (userInfoCallback != null) {
                            userInfoCallback.onSuccess(userInfoModel);
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (userInfoCallback != null) {
                            userInfoCallback.onFailed(90002, "data empty");
                        }
                    }
                });
            }
        } catch (final Throwable e) {
            // Request, JSON parsing and model extraction failures all land here, with the
            // exception's text passed as the message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (userInfoCallback != null) {
                        userInfoCallback.onFailed(90003, e.toString());
                    }
                }
            });

        }
    }

}
