/*
 * Account adapter for the pendant. open starts a login through LuckyCatToBManager and turns its
 * result into the opener callback. isReady and getKey read the login state and user id live from
 * LuckyCatToBConfigManager on each call.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginType;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

/**
 * The pendant's account: opening it means signing in with the product's account service; it is
 * ready while a user is signed in, and its key is the user id.
 */
public final class PendantAccountConfig implements ActivityOpener {

    @Override
    public void open(Activity activity, final OpenCallback callback) {
        LuckyCatToBManager.login(activity, LoginType.WECHAT, new ILoginCallback() {
            @Override
            public void loginSuccess() {
                callback.onSuccess();
            }

            @Override
            public void loginFailed(int errCode, String errMsg) {
                // The login error code and message are dropped, so the callback only learns that
                // the login failed.
                callback.onFailure();
            }
        });
    }

    @Override
    public boolean isReady() {
        return LuckyCatToBConfigManager.getInstance().isLogin();
    }

    @Override
    public String getKey() {
        // String.valueOf turns the id into text whatever its type, so the key is never null.
        return String.valueOf(LuckyCatToBConfigManager.getInstance().getUserId());
    }
}
