/*
 * Static entry point the host calls to drive the floating pendant. init hands the config to
 * PendantViewConfigManager and then sets sIsInit; every other call first checks that flag. Each
 * call fetches the service from FloatPendantManager afresh and forwards to it. When init has not
 * run, or no service is available, calls do nothing or return 0, false or null.
 */
package com.bytedance.ug.sdk.pandant.view;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.product.depend.pendant.view.api.FloatViewClickListener;
import com.bytedance.ug.product.depend.pendant.view.api.IFloatPendantService;
import com.bytedance.ug.product.depend.pendant.view.api.IFloatPendantView;
import com.bytedance.ug.sdk.pandant.view.model.PendantViewConfig;
import com.tt.ug.luckycat.game.FloatPendantManager;
import com.tt.ug.luckycat.game.Logger;

public class PendantViewSDK {
    /**
     * Volatile, so a true written by init on one thread is seen by later calls on other threads.
     * It is set last in init, only after the manager holds the config.
     */
    private static volatile boolean sIsInit = false;

    private static Context sContext = null;

    /**
     * A null config returns at once. A null context passes the manager's own guard but throws
     * NullPointerException at getApplicationContext, so sIsInit stays false.
     */
    public static void init(Context context, PendantViewConfig pendantViewConfig) {
        if (null == pendantViewConfig) {
            return;
        }

        PendantViewConfigManager.getInstance().init(context, pendantViewConfig);

        sContext = context.getApplicationContext();

        sIsInit = true;
    }

    /**
     * 视频开始播放
     */
    public static void start(String from) {
        // The log runs before the init check, so calls that are then ignored are still recorded.
        Logger.debug("pendant_test", "start : " + from);
        if (!sIsInit) {
            return;
        }

        // A null or empty source tag is dropped, so no play-start is reported without one.
        if (TextUtils.isEmpty(from)) {
            return;
        }

        // The service is looked up on every call rather than cached, so it can become available
        // after init. Until then the call is silently skipped.
        IFloatPendantService iFloatPendantService = FloatPendantManager.getFloatPendantService();
        if (iFloatPendantService == null) {
            return;
        }

        iFloatPendantService.onStartPlayVideo(from);
    }

    public static void showTips(String text, long time) {
        if (!sIsInit) {
            return;
        }

        // Empty text is ignored; time is passed on unchanged, with no range check here.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        IFloatPendantService iFloatPendantService = FloatPendantManager.getFloatPendantService();
        if (iFloatPendantService == null) {
            return;
        }

        iFloatPendantService.showTips(text, time);
    }

    /**
     * 视频播放结束
     */
    public static void stop(String from) {
        Logger.debug("pendant_test", "stop : " + from);
        if (!sIsInit) {
            return;
        }

        if (TextUtils.isEmpty(from)) {
            return;
        }

        IFloatPendantService iFloatPendantService = FloatPendantManager.getFloatPendantService();
        if (iFloatPendantService == null) {
            return;
        }

        iFloatPendantService.onStopPlayVideo(from);
    }

    public static void updateViewState() {
        if (!sIsInit) {
            return;
        }

        IFloatPendantService iFloatPendantService = FloatPendantManager.getFloatPendantService();
        if (iFloatPendantService == null) {
            return;
        }

        iFloatPendantService.updateViewState();
    }

    /**
     * This returns 0 both before init and when no service exists, so callers cannot tell those
     * cases from a real zero duration.
     */
    public static int getVideoNotifyDuration() {
        if (!sIsInit) {
            return 0;
        }

        IFloatPendantService iFloatPendantService = FloatPendantManager.getFloatPendantService();
        if (iFloatPendantService == null) {
            return 0;
        }

        return iFloatPendantService.getVideoNotifyDuration();
    }

    public static int getArticleNotifyDuration() {
        if (!sIsInit) {
            return 0;
        }

        IFloatPendantService iFloatPendantService = FloatPendantManager.getFloatPendantService();
        if (iFloatPendantService == null) {
            return 0;
        }

        return iFloatPendantService.getArticleNotifyDuration();
    }

    public static void setFloatViewClick(FloatViewClickListener floatViewClickListener) {
        if (!sIsInit) {
            return;
        }

        // The two debug markers show whether the call got past the init check and whether a
        // service was found.
        Logger.debug("pendant_test", "setFloatViewClick1");

        IFloatPendantService iFloatPendantService = FloatPendantManager.getFloatPendantService();
        if (iFloatPendantService == null) {
            return;
        }

        Logger.debug("pendant_test", "setFloatViewClick2");
        iFloatPendantService.setFloatViewClick(floatViewClickListener);
    }

    public static boolean isInit() {
        return sIsInit;
    }

    /**
     * Unlike the other calls, this skips the service lookup and asks FloatPendantManager directly;
     * it returns null only before init here.
     */
    public static IFloatPendantView createPendantView(Context context, String from) {
        if (!sIsInit) {
            return null;
        }

        return FloatPendantManager.createPendantView(context, from);
    }

    public static boolean isTaskDone() {
        if (!sIsInit) {
            return false;
        }

        IFloatPendantService iFloatPendantService = FloatPendantManager.getFloatPendantService();
        if (iFloatPendantService == null) {
            return false;
        }

        return iFloatPendantService.isTaskDone();
    }

}
