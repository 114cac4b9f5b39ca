/*
 * Runnable that fetches a URL through LuckyCatConfigManager and turns the response envelope into
 * one callback call posted to the main thread. deliver and fail are static so that the POST
 * request reuses the same envelope handling.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

/**
 * Sends a GET to a full URL and hands only the data object of the {err_no, err_tips, data}
 * answer to the callback, on the main looper. Failures are 90001 for an empty body, the server's
 * err_no with err_tips, 90002 for a success without data, and 90003 with the exception text.
 */
public final class NetworkGetRequest implements Runnable {
    private final String url;
    IRequestNetworkCallback callback;

    public NetworkGetRequest(String url, IRequestNetworkCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * The flag of LuckyCatSdk.requestNetworkFlagged; it changes nothing
     * here, the transport adds the common params to every request.
     */
    public NetworkGetRequest(String url, IRequestNetworkCallback callback, boolean flagged) {
        this(url, callback);
    }

    @Override
    public void run() {
        // Callbacks are always posted through this handler, never invoked directly, so even a run
        // on the main thread answers asynchronously.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            NetResponse response = LuckyCatConfigManager.getInstance().requestGet(20480, url, null);
            deliver(response, callback, handler);
        } catch (final Throwable e) {
            fail(handler, callback, 90003, e.toString());
        }
    }

    /**
     * Reads the envelope of a response and posts the outcome to the callback. Shared with
     * NetworkPostRequest.
     */
    static void deliver(NetResponse response, final IRequestNetworkCallback callback, Handler handler) throws Exception {
        if (TextUtils.isEmpty(response.getContent())) {
            fail(handler, callback, 90001, "response empty");
            return;
        }
        // Content that is not a JSON object throws and ends up as 90003.
        JSONObject json = new JSONObject(response.getContent());
        if (!ResponseUtils.isSuccess(json)) {
            // When ResponseUtils.isSuccess rejects the envelope, a missing err_no becomes code 0
            // and a missing err_tips becomes an empty message.
            fail(handler, callback, json.optInt("err_no"), json.optString("err_tips"));
            return;
        }
        // A data value that is not an object, such as an array, also reads as null here and so
        // fails with 90002.
        final JSONObject data = json.optJSONObject("data");
        if (data == null) {
            fail(handler, callback, 90002, "data empty");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed, and the outcome is then simply dropped.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    static void fail(Handler handler, final IRequestNetworkCallback callback, final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }
}
