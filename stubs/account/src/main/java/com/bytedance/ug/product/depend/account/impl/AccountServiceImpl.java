// Stand-in for the maker's sign-in service (account SDK), which the SDK loads by this class name
// when the host hands it no account service: signing in succeeds at once with a generated user id
// that it keeps for the life of the process. It has no backend and no login screen.
package com.bytedance.ug.product.depend.account.impl;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ug.product.depend.account.api.IAccountConfig;
import com.bytedance.ug.product.depend.account.api.IAccountDepend;
import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginType;

import java.security.SecureRandom;

public class AccountServiceImpl implements IAccountConfig {

    private static final AccountServiceImpl INSTANCE = new AccountServiceImpl();

    /** The signed-in user's id, 0 while signed out. */
    private long userId;

    private AccountServiceImpl() {
    }

    /** Found and called by name (LuckyCatToBManager.createAccountConfig). */
    public static AccountServiceImpl inst() {
        return INSTANCE;
    }

    @Override
    public void init(Context context) {
        // Nothing to set up: the stand-in keeps its state in memory and talks to no server.
    }

    @Override
    public void setAccountDepend(IAccountDepend accountDepend) {
        // The stand-in signs in by itself and needs nothing from the SDK.
    }

    @Override
    public synchronized boolean isLogin() {
        return userId != 0;
    }

    @Override
    public synchronized long getUserId() {
        return userId;
    }

    @Override
    public void startLoginActivity(Activity activity) {
        signIn();
    }

    @Override
    public void login(Activity activity, LoginType loginType, String from, ILoginCallback callback) {
        signIn();
        callback.loginSuccess();
    }

    /** Signs in with a 16-digit user id made on the first sign-in and kept afterwards. */
    private synchronized void signIn() {
        if (userId == 0) {
            userId = (long) 1e15 + Math.floorMod(new SecureRandom().nextLong(), (long) 9e15);
        }
    }
}
