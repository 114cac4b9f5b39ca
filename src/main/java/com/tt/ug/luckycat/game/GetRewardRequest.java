/*
 * Claims a reward by POSTing the given parameters to the task-done URL extended by a
 * caller-supplied path. run blocks on LuckyCatConfigManager.requestPostDefault, then checks, in
 * this order, for empty content, an unsuccessful envelope and a missing data object. Each result
 * is posted to the main thread. Success passes the raw data object to the IGetRewardCallback. The
 * failures use 90001 with "response empty", the server's err_no and err_tips, 90002 with "data
 * empty", or 90003 with the exception text.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public final class GetRewardRequest implements Runnable {

    IGetRewardCallback rewardCallback;
    private JSONObject params;
    private String rewardPath;

    /**
     * params may be null; run replaces it with an empty object before posting.
     */
    public GetRewardRequest(String rewardPath, JSONObject params, IGetRewardCallback rewardCallback) {
        this.rewardPath = rewardPath;
        this.rewardCallback = rewardCallback;
        this.params = params;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            StringBuilder postUrl = new StringBuilder(LuckyCatConfigManager.getInstance().getTaskDoneUrl());
            // rewardPath is appended as is, with no separator added, so it must fit directly after
            // the task-done URL; a null path appends the text "null".
            postUrl.append(rewardPath);
            if (params == null) {
                // The replacement is written back to the field, so a second run of the same
                // instance sends that same object.
                params = new JSONObject();
            }
            // Blocking call made on whichever thread runs this Runnable; a null response throws on
            // getContent and is reported as 90003.
            final NetResponse netResponse = LuckyCatConfigManager.getInstance().requestPostDefault(20480, postUrl.toString(), params);
            if (TextUtils.isEmpty(netResponse.getContent())) {
                //出错了
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rewardCallback != null) {
                            rewardCallback.onFailed(90001, "response empty");
                        }
                    }
                });
                return;
            }
            // Content that is not valid JSON throws here and is also reported as 90003.
            final JSONObject jsonObject = new JSONObject(netResponse.getContent());
            if (!ResponseUtils.isSuccess(jsonObject)) {
                //出错了
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final int errNo = jsonObject.optInt("err_no");
                        final String errTips = jsonObject.optString("err_tips");
                        if (rewardCallback != null) {
                            // err_no and err_tips default to 0 and an empty string when the
                            // envelope lacks them.
                            rewardCallback.onFailed(errNo, errTips);
                        }
                    }
                });
                return;
            }
            final JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (rewardCallback != null) {
                            rewardCallback.onSuccess(data);
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (rewardCallback != null) {
                            rewardCallback.onFailed(90002, "data empty");
                        }
                    }
                });
            }
        } catch (final Throwable e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (rewardCallback != null) {
                        rewardCallback.onFailed(90003, e.toString());
                    }
                }
            });

        }
    }
}
