/*
 * Hosts the task-tab page inside BrowserFragment and passes tab events to it. Both getFragment
 * variants attach arguments built from the configured task-tab URL, including optional
 * webview_bg_color and webview_text_zoom taken from its query string. Tab visibility resumes or
 * pauses the page's JS bridge. Page time updates and close requests go to the registered
 * ITaskTabCallback. On destroy, the task-tab URL is preloaded through HtmlManager.
 */
package com.tt.ug.luckycat.game;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.ITaskTabCallback;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge.LuckycatJsBridgeHelper;

public final class TaskTabFragment extends BrowserFragment implements ITaskTabFragment {

    private ITaskTabCallback mITaskTabCallback;

    public TaskTabFragment() {
        // isTabClick is inherited from BrowserFragment and is set for every instance before any
        // lifecycle call.
        isTabClick = true;
    }

    @Override
    public void setTaskTabCallback(ITaskTabCallback callback) {
        mITaskTabCallback = callback;
    }

    @NonNull
    @Override
    public Fragment getFragment() {
        Fragment fragment = super.getFragment();
        // The arguments are rebuilt on each call, so the config URL is read again each time.
        fragment.setArguments(parseArguments());
        return fragment;
    }

    @NonNull
    @Override
    public android.app.Fragment getFragment2() {
        android.app.Fragment fragment = super.getFragment2();
        fragment.setArguments(parseArguments());
        return fragment;
    }

    private static Bundle parseArguments() {
        Bundle bundle = new Bundle();
        String taskTabFullUrl = LuckyCatConfigManager.getInstance().getTaskTabFullUrl();
        // A null or empty URL gives an empty Bundle with no bundle_url.
        if (!TextUtils.isEmpty(taskTabFullUrl)) {
            bundle.putString("bundle_url", taskTabFullUrl);
            if (!TextUtils.isEmpty(taskTabFullUrl)) {
                Uri uri = Uri.parse(taskTabFullUrl);
                if (uri != null) {
                    // For example, a URL ending in ?webview_bg_color=ffffff&webview_text_zoom=100
                    // adds both keys with those string values; parameters that are absent or empty
                    // are left out.
                    String bgColor = uri.getQueryParameter("webview_bg_color");
                    if (!TextUtils.isEmpty(bgColor)) {
                        bundle.putString("webview_bg_color", bgColor);
                    }
                    String textZoom = uri.getQueryParameter("webview_text_zoom");
                    if (!TextUtils.isEmpty(textZoom)) {
                        bundle.putString("webview_text_zoom", textZoom);
                    }
                }
            }
        }
        return bundle;
    }

    @Override
    public void onTabVisible() {
        // A null page makes the visibility call do nothing.
        if (page != null) {
            BrowserPage browserPage = page;
            Logger.d("LuckycatBrowserPage", "onPageVisible");
            LuckycatJsBridgeHelper jsBridgeHelper = browserPage.getJsBridgeHelper();
            if (jsBridgeHelper != null) {
                jsBridgeHelper.onResume();
            }
        }
    }

    @Override
    public void onTabInvisible() {
        if (page != null) {
            BrowserPage browserPage = page;
            Logger.d("LuckycatBrowserPage", "onPageVisible");
            LuckycatJsBridgeHelper jsBridgeHelper = browserPage.getJsBridgeHelper();
            if (jsBridgeHelper != null) {
                jsBridgeHelper.onPause();
            }
        }
    }

    @Override
    public void onTabRefresh() {
        page.reloadIfIdle();
    }

    @Override
    public void onPageTimeUpdated(long time) {
        // The base handler runs first. The callback is then told the web view is showing on every
        // time update, not only the first.
        super.onPageTimeUpdated(time);
        if (mITaskTabCallback != null) {
            mITaskTabCallback.onWebViewShow();
        }
    }

    @Override
    public boolean interceptClose() {
        if (mITaskTabCallback != null) {
            mITaskTabCallback.onClose();
        }
        // Returns true even when no callback is registered.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String taskTabFullUrl = LuckyCatConfigManager.getInstance().getTaskTabFullUrl();
        // Starts a preload of the task-tab URL through HtmlManager after the base teardown
        // finishes.
        HtmlManager.INSTANCE.preload(taskTabFullUrl);
    }
}
