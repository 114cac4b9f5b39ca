/*
 * Forwards login results to the caller's callback, with a debug log line for each. Only a success
 * also tells LuckyCatSDK to refresh the account. The single instance is created lazily by
 * InstanceHolder.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;

/**
 * Handles the results of the host's login calls: the caller hears the result, and after a
 * successful sign-in the SDK refreshes its account state (invite-code upload, red dot, binding).
 */
public final class LoginHelper {

    private static final String TAG = "LoginHelper";

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void onLoginSuccess(ILoginCallback callback) {
        Logger.debug(TAG, "login success");
        if (callback != null) {
            callback.loginSuccess();
        }
        // The refresh runs after the caller's callback, and runs even when that callback is null.
        LuckyCatSDK.onAccountRefresh(true);
    }

    public void onLoginFailed(ILoginCallback callback, int errCode, String errMsg) {
        Logger.debug(TAG, "login failed " + errCode + " " + errMsg);
        // A failure triggers no refresh.
        if (callback != null) {
            callback.loginFailed(errCode, errMsg);
        }
    }

    /**
     * The holder class is loaded on the first getInstance, so the instance is created then.
     */
    private static final class InstanceHolder {
        private static final LoginHelper INSTANCE = new LoginHelper();
    }
}
