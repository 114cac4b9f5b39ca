/*
 * Obtains a server-generated id. run POSTs an empty JSON object to ApiUrls.idGenUrl through
 * LuckyCatSDK.executePostByUrl and passes the reply's id field, or the SDK's failure, on to the
 * IRequestIdCallback. An exception while starting the call is reported as onFailed(10002, "") on
 * the main thread.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestIdCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;

import org.json.JSONObject;

public final class GetRequestIdRequest implements Runnable {
    IRequestIdCallback requestIdCallback;

    public GetRequestIdRequest(IRequestIdCallback requestIdCallback) {
        this.requestIdCallback = requestIdCallback;
    }

    @Override
    public void run() {
        // Only the catch path posts through this main-thread handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = ApiUrls.idGenUrl;
            // The request carries no parameters, so the body is an empty object rather than null.
            JSONObject emptyJsonObject = new JSONObject();
            LuckyCatSDK.executePostByUrl(url, emptyJsonObject,
                    new IRequestNetworkCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (jsonObject != null && requestIdCallback != null) {
                                if (jsonObject != null) {
                                    // optString returns an empty string when id is absent, so
                                    // onSuccess can receive an empty id; a null reply or a null
                                    // callback produces no call.
                                    String id = jsonObject.optString("id");
                                    requestIdCallback.onSuccess(id);
                                } else {
                                    requestIdCallback.onFailed(10002, "");
                                }
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            if (requestIdCallback != null) {
                                requestIdCallback.onFailed(code, msg);
                            }
                        }
                    });
        } catch (final Throwable e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (requestIdCallback != null) {
                        requestIdCallback.onFailed(10002, "");
                    }
                }
            });

        }
    }
}
