/*
 * Keeps one process-wide copy of the host's collaborators (event sink, network config, activity
 * opener, extra config) and forwards calls to them. A collaborator that init never received, or
 * that the config held as null, gets a fixed fallback: isLogin returns false, getUserId and the
 * network methods return "", and login, onEvent and onALogEvent do nothing. init must run before
 * the forwarding calls can reach the host. The class also implements PendantNetworkConfig, so it
 * can stand wherever that interface is expected and route requests to the host's implementation.
 */
package com.bytedance.ug.sdk.pandant.view;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ug.sdk.pandant.view.model.PendantViewConfig;
import com.tt.ug.luckycat.game.ActivityOpener;
import com.tt.ug.luckycat.game.EventSink;
import com.tt.ug.luckycat.game.ExtraConfig;
import com.tt.ug.luckycat.game.PendantNetworkConfig;

import org.json.JSONObject;

public class PendantViewConfigManager implements PendantNetworkConfig {
    private EventSink mEventConfig;
    private PendantNetworkConfig mNetworkConfig;
    private Context mContext;
    private ActivityOpener mAccountConfig;
    private ExtraConfig mPendantExtraConfig;

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once across threads.
     */
    static class Singleton {
        private Singleton() {

        }

        private static PendantViewConfigManager sInstance = new PendantViewConfigManager();
    }

    public static PendantViewConfigManager getInstance() {
        return Singleton.sInstance;
    }

    private PendantViewConfigManager() {

    }

    /**
     * A null context returns before any field is written, so earlier state is kept.
     * pendantViewConfig is not checked here; PendantViewSDK.init checks it first. Calling init
     * again replaces all four collaborators, even with nulls.
     */
    public void init(Context context, PendantViewConfig pendantViewConfig) {
        if (context == null) {
            return;
        }

        // The application context is stored instead of the caller's, so an Activity passed in is
        // not held by this long-lived singleton.
        mContext = context.getApplicationContext();
        mEventConfig = pendantViewConfig.getEventConfig();
        mNetworkConfig = pendantViewConfig.getNetworkConfig();
        mAccountConfig = pendantViewConfig.getAccountConfig();
        mPendantExtraConfig = pendantViewConfig.getExtraConfig();
    }

    public boolean isLogin() {
        if (mAccountConfig == null) {
            return false;
        }

        return mAccountConfig.isReady();
    }

    public void login(Activity activity, String from, final ActivityOpener.OpenCallback callback) {
        if (mAccountConfig == null) {
            return;
        }

        mAccountConfig.open(activity, callback);
    }

    public String getUserId() {
        if (mAccountConfig == null) {
            return "";
        }

        return mAccountConfig.getKey();
    }

    public void onEvent(String eventName, JSONObject jsonObject) {
        if (mEventConfig == null) {
            return;
        }

        mEventConfig.onEvent(eventName, jsonObject);
    }

    public void onALogEvent(int level, String tag, String msg, Throwable tr) {
        if (mEventConfig == null) {
            return;
        }

        mEventConfig.onLog(level, tag, msg, tr);
    }

    /**
     * Both isActivated and isEnable return true whether or not init has run.
     */
    public boolean isActivated() {
        return true;
    }

    public boolean isEnable() {
        return true;
    }

    @Override
    public String getUrlPrefix() {
        if (mNetworkConfig == null) {
            return "";
        }

        return mNetworkConfig.getUrlPrefix();
    }

    /**
     * With no network config this returns "" instead of throwing; any exception from the host's
     * implementation passes straight to the caller.
     */
    @Override
    public String executeGet(int timeout, String url) throws Exception {
        if (mNetworkConfig == null) {
            return "";
        }

        return mNetworkConfig.executeGet(timeout, url);
    }

    @Override
    public String executePost(int timeout, String url, JSONObject jsonObject) throws Exception {
        if (mNetworkConfig == null) {
            return "";
        }

        return mNetworkConfig.executePost(timeout, url, jsonObject);
    }

    public Context getContext() {
        return mContext;
    }
}
