/*
 * Defines a dialog that is set up from a MentorInfo, can be shown, queried and dismissed, and
 * reports close, OK and dismiss events back.
 */
package com.bytedance.ug.sdk.luckycat.api.view;

import com.tt.ug.luckycat.game.MentorInfo;

public interface IProfitRemindDialog {
    void initDialog(MentorInfo mentorInfo, IProfitRemindDialogCallback profitRemindDialogCallback);
    void show();
    boolean isShowing();
    void dismiss();
    interface IProfitRemindDialogCallback {
        void onCloseClick();
        void onOkClick(boolean isOkClicked);
        void onDismiss();
    }
}
