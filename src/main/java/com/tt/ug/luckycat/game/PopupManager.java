/*
 * Fetches a popup from the server and shows it over the current top activity. Two guards throttle
 * it: only one request may be in flight, and requests start at least a minute apart.
 * showPopupIfDue checks both guards, records the start time and runs a PopupRequest on
 * TaskExecutor. The request's callback clears popupShowing and passes any result on to showPopup.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatUIConfig;

public final class PopupManager {
    private long lastPopupTime;

    /**
     * True only while a request is in flight; it is cleared before any dialog is shown.
     */
    volatile boolean popupShowing;

    private PopupManager() {
        lastPopupTime = 0L;
        popupShowing = false;
    }

    public static PopupManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void showPopupIfDue() {
        if (this.popupShowing) {
            return;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - this.lastPopupTime;
        // at most one request per minute
        if (elapsed < 60000L) {
            return;
        }
        // The time is recorded when the request starts, so a failed request also blocks new ones:
        // after a request at 0 s, a call at 30 s returns and a call at 60 s proceeds.
        this.lastPopupTime = System.currentTimeMillis();
        this.popupShowing = true;
        PopupRequest.PopupCallback callback = new PopupRequest.PopupCallback() {
            @Override
            public final void onSuccess(PopupInfo popupInfo) {
                popupShowing = false;
                PopupManager.showPopup(popupInfo);
            }

            @Override
            public final void onFailed() {
                popupShowing = false;
            }
        };
        TaskExecutor.execute(new PopupRequest(callback));
    }

    private static void showPopup(PopupInfo model) {
        final Activity topActivity = ActivityTracker.getInstance().getTopActivity();
        // With no top activity, or with popUp false, nothing is shown and no show event is
        // reported.
        if (topActivity == null || !model.popUp) {
            return;
        }
        ILuckyCatUIConfig uiConfig = LuckyCatConfigManager.getInstance().uiConfig;
        PopUpInfoController controller = new PopUpInfoController(topActivity, model, uiConfig != null ? uiConfig.getPopUpDialog(topActivity) : null);
        if (controller.popUpInfoDialog != null) {
            controller.popUpInfoDialog.show();
        }
        LuckyCatEventReporter.reportOtherDialogShow("pop_up");
    }

    static final class InstanceHolder {
        public static final PopupManager INSTANCE;

        private InstanceHolder() {
        }

        static {
            INSTANCE = new PopupManager();
        }
    }
}
