/*
 * Wraps an IAccountConfig and forwards each call to it, so callers can hold a non-null
 * IAccountConfig even when the wrapped one is null. With a null delegate, the void methods do
 * nothing, isLogin returns false and getUserId returns 0. The delegate is fixed in the
 * constructor.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bytedance.ug.product.depend.account.api.IAccountConfig;
import com.bytedance.ug.product.depend.account.api.IAccountDepend;
import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginType;

public final class AccountConfigProxy implements IAccountConfig {
    private IAccountConfig delegate;

    public AccountConfigProxy(
        final IAccountConfig delegate) {
        // Logs the delegate's string form, or "null", so the log shows whether an implementation
        // was supplied.
        Logger.debug("pangrowth-luckycat", "init proxy : " + delegate);
        this.delegate = delegate;
    }

    @Override
    public final void login(final Activity activity, final LoginType loginType,
                            final String from, final ILoginCallback callback) {
        Logger.debug("pangrowth-luckycat", "login");
        if (delegate == null) {
            return;
        }

        delegate.login(activity, loginType, from, callback);
    }

    @Override
    public final void init(@NonNull final Context context) {
        if (delegate == null) {
            return;
        }

        delegate.init(context);
    }

    @Override
    public final boolean isLogin() {
        // Logs the delegate on every call, not only when it is null.
        Logger.debug("pangrowth-luckycat", "is Login " + delegate);
        if (delegate == null) {
            return false;
        }

        return delegate.isLogin();
    }

    @Override
    public final long getUserId() {
        if (delegate == null) {
            return 0;
        }

        return delegate.getUserId();
    }

    @Override
    public final void startLoginActivity(final Activity activity) {
        if (delegate == null) {
            return;
        }

        delegate.startLoginActivity(activity);
    }

    @Override
    public final void setAccountDepend(final IAccountDepend accountService) {
        if (delegate == null) {
            return;
        }

        delegate.setAccountDepend(accountService);
    }
}
