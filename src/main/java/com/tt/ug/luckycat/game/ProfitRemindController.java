/*
 * Binds a profit-reminder dialog to a MentorInfo. initDialog receives a callback that dismisses
 * the dialog on OK or close and reports "profit_remind" click or close events. OK also opens the
 * info's url unless the click is consumed. show() displays the dialog and reports a show event
 * even when the dialog is null.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.view.IProfitRemindDialog;

/**
 * 收益提醒弹窗生命周期控制器
 */
public final class ProfitRemindController {

    /**
     * Read through ProfitRemindController.this when OK is clicked, so replacing this field changes
     * the URL that opens.
     */
    MentorInfo remindInfo;

    public IProfitRemindDialog profitRemindDialog;

    public ProfitRemindController(final Activity activity, final MentorInfo mentorInfo, final IProfitRemindDialog dialog) {
        this.remindInfo = mentorInfo;
        profitRemindDialog = dialog;
        if (dialog != null) {
            dialog.initDialog(mentorInfo, new IProfitRemindDialog.IProfitRemindDialogCallback() {
                @Override
                public void onOkClick(boolean isConsumed) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    LuckyCatEventReporter.reportOtherDialogClick("profit_remind");
                    // A consumed click opens no URL; only the dismiss and the report happen.
                    if (!isConsumed) {
                        RewardUtils.openUrl(activity, ProfitRemindController.this.remindInfo.url);
                    }

                }

                @Override
                public void onCloseClick() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    LuckyCatEventReporter.reportOtherDialogClose("profit_remind");
                }

                @Override
                public void onDismiss() {

                }
            });
        }

    }

    public final void show() {
        if (profitRemindDialog != null) {
            profitRemindDialog.show();
        }
        LuckyCatEventReporter.reportOtherDialogShow("profit_remind");
    }
}
