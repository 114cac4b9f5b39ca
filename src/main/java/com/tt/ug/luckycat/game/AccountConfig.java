package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.product.depend.account.api.model.LoginType;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAccountConfig;

/**
 * The SDK's account: the login state of the product's account service, and its login for pages
 * and dialogs that ask the user to sign in.
 */
public final class AccountConfig implements ILuckyCatAccountConfig {

    @Override
    public boolean isLogin() {
        return LuckyCatToBConfigManager.getInstance().isLogin();
    }

    @Override
    public long getUid() {
        return LuckyCatToBConfigManager.getInstance().getUserId();
    }

    /**
     * Signs in with the platform's login type (WeChat when the name matches none) and hands the
     * result to the SDK's callback.
     */
    @Override
    public void login(Activity activity, String platform, String enterFrom, final ILoginCallback callback) {
        LuckyCatToBManager.getInstance().accountConfig.login(activity, toLoginType(platform), enterFrom,
                new com.bytedance.ug.product.depend.account.api.callback.ILoginCallback() {
                    @Override
                    public void loginSuccess() {
                        callback.loginSuccess();
                    }

                    @Override
                    public void loginFailed(int errCode, String errMsg) {
                        callback.loginFailed(errCode, errMsg);
                    }
                });
    }

    private static LoginType toLoginType(String platform) {
        for (LoginType type : LoginType.values()) {
            if (type.name().equalsIgnoreCase(platform)) {
                return type;
            }
        }
        return LoginType.WECHAT;
    }
}
