/*
 * Runs the startup tasks once ActivityTracker.initTasks finds the SDK ready. Each task is gated
 * first by its own config switch and then by login state. They are invoked in a fixed order:
 * invite clipboard check, then profit remind, then popup.
 */
package com.tt.ug.luckycat.game;

/**
 * Coordinates initialization sequencing after SDK init completes.
 */
public final class TaskDispatcher {

    private TaskDispatcher() {
    }

    public static TaskDispatcher getInstance() {
        return TaskDispatcherHolder.INSTANCE;
    }

    /**
     * The three checks are independent, so any subset may run and none depends on another's
     * result.
     */
    public final void runStartupTasks() {
        if (LuckyCatConfigManager.getInstance().isFissionEnabled()) {
            runInviteCheck();
        }
        if (LuckyCatConfigManager.getInstance().isProfitRemindDialogEnabled()) {
            runProfitRemind();
        }
        if (LuckyCatConfigManager.getInstance().isPopUpDialogEnabled()) {
            runPopup();
        }
    }

    private static void runInviteCheck() {
        // The invite clipboard check runs only for logged-out users. The profit remind and popup
        // tasks run only for logged-in users.
        if (LuckyCatConfigManager.getInstance().isLoggedIn()) return;
        // Scans the clipboard for an invite code; checkFission applies its own early returns.
        InviteCodeManager.InviteCodeManagerHolder.getInstance().checkFission();
    }

    private static void runProfitRemind() {
        if (!LuckyCatConfigManager.getInstance().isLoggedIn()) return;
        ProfitRemindManager.InstanceHolder.INSTANCE.remindIfDue();
    }

    private static void runPopup() {
        if (!LuckyCatConfigManager.getInstance().isLoggedIn()) return;
        PopupManager.InstanceHolder.INSTANCE.showPopupIfDue();
    }

    static final class TaskDispatcherHolder {
        static TaskDispatcher INSTANCE = new TaskDispatcher();

        private TaskDispatcherHolder() {
        }
    }
}
