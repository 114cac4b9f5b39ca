/*
 * Requests the current invite code. run issues a GET to ApiUrls.getInviteCodeUrl through
 * LuckyCatSDK and forwards either the reply's invite_code or the SDK's failure code and message to
 * the IGetInviteCodeCallback. An exception while starting the call becomes onFailed(10002, "") on
 * the main thread.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetInviteCodeCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;

import org.json.JSONObject;

public final class GetInviteCodeRequest implements Runnable {
    IGetInviteCodeCallback inviteCodeCallback;

    public GetInviteCodeRequest(IGetInviteCodeCallback inviteCodeCallback) {
        this.inviteCodeCallback = inviteCodeCallback;
    }

    @Override
    public void run() {
        // Main-thread handler used only by the catch path.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = ApiUrls.getInviteCodeUrl;
            LuckyCatSDK.executeGetByUrl(url, new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null && inviteCodeCallback != null) {
                        // optString yields an empty string when invite_code is absent, so
                        // onSuccess may receive an empty code; nothing is delivered when the reply
                        // or the callback is null.
                        String code = jsonObject.optString("invite_code");
                        inviteCodeCallback.onSuccess(code);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (inviteCodeCallback != null) {
                        inviteCodeCallback.onFailed(code, msg);
                    }
                }
            });
        } catch (final Throwable e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (inviteCodeCallback != null) {
                        inviteCodeCallback.onFailed(10002, "");
                    }
                }
            });

        }
    }
}
