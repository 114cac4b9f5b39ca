/*
 * Runnable that posts a JSON body through LuckyCatConfigManager. It reuses NetworkGetRequest's
 * static deliver and fail, so both request kinds report with identical codes and threading.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

/**
 * Posts a JSON body to a full URL; the answer reaches the callback as NetworkGetRequest
 * describes (data object on success, 90001/err_no/90002/90003 on failure, main looper).
 */
public final class NetworkPostRequest implements Runnable {
    private final String url;
    private final JSONObject body;
    IRequestNetworkCallback callback;

    public NetworkPostRequest(String url, JSONObject body, IRequestNetworkCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    /**
     * The flag of LuckyCatSdk.requestPostFlagged; it changes nothing
     * here, the transport adds the common params to every request.
     */
    public NetworkPostRequest(String url, JSONObject body, IRequestNetworkCallback callback, boolean flagged) {
        this(url, body, callback);
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            // The POST counterpart of the GET request's requestGet, called with the same first
            // argument.
            NetResponse response = LuckyCatConfigManager.getInstance().requestPostDefault(20480, url, body);
            NetworkGetRequest.deliver(response, callback, handler);
        } catch (final Throwable e) {
            // Any Throwable is reported as 90003 on the main looper, including the one deliver
            // throws for a body that is not a JSON object.
            NetworkGetRequest.fail(handler, callback, 90003, e.toString());
        }
    }
}
