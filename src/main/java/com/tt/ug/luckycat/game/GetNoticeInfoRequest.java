/*
 * Asks the server whether a wallet-destroy notice should be shown, then reports either the notice
 * or a dismissal. run performs a blocking GET to the API base URL plus "wallet/destroy/alert"
 * through LuckyCatConfigManager. It then checks, in order, for empty content, an unsuccessful
 * envelope, a missing data object and the alert flag. Every outcome is posted to the main thread,
 * and every outcome except a true alert ends in onDismiss. The numeric prefixes in the log text
 * only tell the failure paths apart in logs; the callback receives no code.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetNoticeInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public final class GetNoticeInfoRequest implements Runnable {

    private static final String TAG = "GetNoticeInfoRequest";

    IGetNoticeInfoCallback noticeInfoCallback;

    public GetNoticeInfoRequest(IGetNoticeInfoCallback noticeInfoCallback) {
        this.noticeInfoCallback = noticeInfoCallback;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            final String url = LuckyCatConfigManager.getInstance().getApiBaseUrl() + "wallet/destroy/alert";
            StringBuilder getUrl = new StringBuilder(url);
            // Runs on the calling thread and waits for the reply, so running it on the main thread
            // would block that thread; a null NetResponse throws on getContent and ends in the
            // catch block.
            final NetResponse netResponse = LuckyCatConfigManager.getInstance().requestGet(20480, getUrl.toString(), null);
            if (TextUtils.isEmpty(netResponse.getContent())) {
                //出错了
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (noticeInfoCallback != null) {
                            Logger.debug(TAG, "90001response empty");
                            noticeInfoCallback.onDismiss();
                        }
                    }
                });
                return;
            }
            final JSONObject jsonObject = new JSONObject(netResponse.getContent());
            // ResponseUtils.isSuccess decides which envelopes pass; on rejection, err_no and
            // err_tips are only logged, and the callback just dismisses.
            if (!ResponseUtils.isSuccess(jsonObject)) {
                //出错了
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final int errNo = jsonObject.optInt("err_no");
                        final String errTips = jsonObject.optString("err_tips");
                        if (noticeInfoCallback != null) {
                            noticeInfoCallback.onDismiss();
                            Logger.debug(TAG, errNo + errTips);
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
                        if (noticeInfoCallback != null) {
                            // A missing alert key reads as false and dismisses; when alert is
                            // true, a missing day reads as 0 and a missing message as an empty
                            // string.
                            boolean isDestroyAlert = data.optBoolean("alert");
                            if (isDestroyAlert) {
                                int destroyDays = data.optInt("day");
                                String destroyMsg = data.optString("message");
                                noticeInfoCallback.onNoticeDestroyInfo(destroyDays, destroyMsg);
                                Logger.debug(TAG, "onNoticeDestroyInfo success" + destroyDays + destroyMsg);
                                return;
                            } else {
                                noticeInfoCallback.onDismiss();
                                Logger.debug(TAG, "alert is false");
                            }
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (noticeInfoCallback != null) {
                            noticeInfoCallback.onDismiss();
                            Logger.debug(TAG, "90002data empty");
                        }
                    }
                });
            }
        } catch (final Throwable e) {
            // Any exception, including content that is not valid JSON, also dismisses, and the
            // exception text is logged after 90003.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (noticeInfoCallback != null) {
                        noticeInfoCallback.onDismiss();
                        Logger.debug(TAG, "90003" + e.toString());
                    }
                }
            });

        }
    }

}
