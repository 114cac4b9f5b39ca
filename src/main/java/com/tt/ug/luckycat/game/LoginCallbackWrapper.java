/*
 * Sits between the account service and the host's callback. Both outcomes are routed through
 * LoginHelper, which forwards them and, on success, refreshes the SDK's account state.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;

/**
 * The callback handed to the account service: its result goes through LoginHelper to the host's
 * callback.
 */
public final class LoginCallbackWrapper implements ILoginCallback {

    private final LoginHelper loginHelper;

    /**
     * May be null; LoginHelper checks before forwarding.
     */
    private final ILoginCallback callback;

    public LoginCallbackWrapper(LoginHelper loginHelper, ILoginCallback callback) {
        this.loginHelper = loginHelper;
        this.callback = callback;
    }

    @Override
    public void loginSuccess() {
        loginHelper.onLoginSuccess(callback);
    }

    @Override
    public void loginFailed(int errCode, String errMsg) {
        loginHelper.onLoginFailed(callback, errCode, errMsg);
    }
}
