/*
 * Lets one fragment-like object live inside either a support-library host fragment or a platform
 * host fragment, each created on first request and given a back-reference to this proxy. Activity,
 * context, arguments, permissions and child fragment managers are read from whichever host exists,
 * and the support host always wins when both exist. Visibility is derived from three inputs: the
 * user-visible hint, the hidden flag and the resumed state. onFragmentShow and onFragmentHide fire
 * only when the combined result actually flips.
 */
package com.bytedance.ug.sdk.luckycat.impl.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.bytedance.ug.sdk.luckycat.api.callback.ITaskTabCallback;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.tt.ug.luckycat.game.BaseFragment;
import com.tt.ug.luckycat.game.ProxyFragment;
import com.tt.ug.luckycat.game.ProxyFragmentV4;
import com.tt.ug.luckycat.game.Logger;

public abstract class FragmentProxy extends BaseFragment implements ITaskTabFragment {
    private static final String TAG = "FragmentProxy";

    /**
     * Support-library host; once set, every delegating method checks it before mFragmentApp.
     */
    protected Fragment mFragment;
    protected android.app.Fragment mFragmentApp;
    protected View mContentView;

    /**
     * Cached activity, filled by onAttach or lazily by getActivity, and cleared again in onDetach.
     */
    private Activity mActivity;
    private boolean mResumed = false;
    /**
     * Starts true, so a fragment that never receives a hint counts as visible as soon as it is
     * resumed and not hidden.
     */
    private boolean mIsVisibleHint = true;
    private boolean mHidden = false;
    /**
     * Last reported visibility, compared with the new combined value so that show and hide
     * callbacks fire only on a change.
     */
    private boolean mVisible = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity makes the cast throw; the throwable is swallowed and
        // mActivity keeps its previous value.
        try {
            mActivity = (Activity) context;
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Becomes true only once a support host exists, for example after getFragment has been called.
     */
    public boolean isV4Support() {
        return (mFragment != null);
    }

    public boolean isAdded() {
        if (mFragment != null) {
            return mFragment.isAdded();
        }

        if (mFragmentApp != null) {
            return mFragmentApp.isAdded();
        }

        return false;
    }

    /**
     * A null result from the host is not cached, so the lookup is retried on the next call.
     */
    public Activity getActivity() {
        if (mActivity == null) {
            if (mFragment != null) {
                mActivity = mFragment.getActivity();
            } else if (mFragmentApp != null) {
                mActivity = mFragmentApp.getActivity();
            }
        }
        return mActivity;
    }

    public Context getContext() {
        Context context = null;

        if (mFragment != null) {
            context = mFragment.getContext();
        } else if (mFragmentApp != null) {
            // Platform Fragment.getContext only exists from API 23, so older devices fall back to
            // the host's activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context = mFragmentApp.getContext();
            } else {
                context = mFragmentApp.getActivity();
            }
        }

        // fragment 未返回 context 时，回退到 mActivity
        if (context == null && mActivity != null) {
            context = mActivity;
        }

        return context;
    }

    public <T extends View> T findById(@IdRes int id) {
        // Requires mContentView to be set first; the cast is unchecked, so a wrong view type fails
        // where the result is assigned.
        return (T) mContentView.findViewById(id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        mIsVisibleHint = isVisibleToUser;
        onVisibilityChanged();

        Logger.info(TAG, "setUserVisibleHint = " + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        mHidden = hidden;
        onVisibilityChanged();

        Logger.info(TAG, "onHiddenChanged = " + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        onVisibilityChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        onVisibilityChanged();

        Logger.info(TAG, "frag proxy pause");
    }

    private void onVisibilityChanged() {
        // Example: while resumed with hint true, hidden turning true gives false against a stored
        // true, so onFragmentHide runs once. A later onPause computes false again and triggers
        // nothing.
        boolean visible = mIsVisibleHint && mResumed && !mHidden;

        if (visible != mVisible) {
            mVisible = visible;

            if (mVisible) {
                onFragmentShow();
            } else {
                onFragmentHide();
            }
        }
    }

    public boolean isFragVisible() {
        return mVisible;
    }

    @Nullable
    @Override
    public Bundle getArguments() {
        if (mFragment != null) {
            return mFragment.getArguments();
        }

        if (mFragmentApp != null) {
            return mFragmentApp.getArguments();
        }

        // With no host yet, arguments come from the proxy's own base-class storage.
        return super.getArguments();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        // Arguments are stored on the proxy as well as on the host, so getArguments still has them
        // while no host exists.
        super.setArguments(args);

        if (mFragment != null) {
            mFragment.setArguments(args);
        } else if (mFragmentApp != null) {
            mFragmentApp.setArguments(args);
        }
    }

    @Override
    public Resources getResources() {
        // Throws NullPointerException when getContext yields null, that is, with no host and no
        // cached activity.
        return getContext().getResources();
    }

    protected void onFragmentShow() {
        Logger.debug(getClass().getSimpleName(), "onFragmentShow");
    }

    protected void onFragmentHide() {
        Logger.debug(getClass().getSimpleName(), "onFragmentHide");
    }

    protected FragmentManager getFragmentManagerV4() {
        if (mFragment != null) {
            return mFragment.getChildFragmentManager();
        }
        return null;
    }

    protected android.app.FragmentManager getFragmentManagerV11() {
        if (mFragmentApp != null) {
            // Child fragment managers on platform fragments need API 17, so older devices get the
            // host's own manager instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return mFragmentApp.getChildFragmentManager();
            }
            return mFragmentApp.getFragmentManager();
        }
        return null;
    }

    @Override
    @NonNull
    public Fragment getFragment() {
        if (mFragment != null) {
            // An existing support host gets its back-reference pointed at this proxy again on
            // every call.
            if (mFragment instanceof ProxyFragmentV4) {
                ((ProxyFragmentV4) mFragment).proxy = this;
            }
            return mFragment;
        }

        // Created lazily on the first call, and the same instance is returned afterwards. Because
        // of the precedence rule, creating it also makes any platform host ignored by the
        // delegating methods.
        ProxyFragmentV4 fragment = new ProxyFragmentV4();
        fragment.proxy = this;
        mFragment = fragment;
        return mFragment;
    }

    @Override
    @NonNull
    public android.app.Fragment getFragment2() {
        if (mFragmentApp != null) {
            // An existing platform host gets its back-reference pointed at this proxy again on
            // every call.
            if (mFragmentApp instanceof ProxyFragment){
                ((ProxyFragment) mFragmentApp).proxy = this;
            }
            return mFragmentApp;
        }

        // Created lazily on the first call, but it is used by the delegating methods only while no
        // support host exists.
        ProxyFragment fragment = new ProxyFragment();
        fragment.proxy = this;
        mFragmentApp = fragment;
        return mFragmentApp;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 同时转发给实际承载的 Fragment
    @Override
    public void requestPermissions(@NonNull String[] permissions, int requestCode) {
        super.requestPermissions(permissions, requestCode);

        if (mFragment != null) {
            mFragment.requestPermissions(permissions, requestCode);
        } else if (mFragmentApp != null) {
            // Platform Fragment.requestPermissions exists only from API 23, so on older devices
            // the request is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFragmentApp.requestPermissions(permissions, requestCode);
            } else {
                Logger.info(TAG, "Call requestPermissions of platform fragment on API Level < 23.");
            }
        }
    }

    @Override
    public void onTabVisible() {
        // do nothing
    }

    @Override
    public void onTabInvisible() {
        // do nothing
    }

    @Override
    public void onTabRefresh() {
        // do nothing
    }

    @Override
    public void setTaskTabCallback(ITaskTabCallback callback) {
        // do nothing
    }
}
