/*
 * Binds a generic pop-up dialog to its PopupInfo. The constructor passes a callback to initDialog
 * only when a dialog is given. show() displays the dialog and reports a "pop_up" show event even
 * when the dialog is null. OK and close both dismiss the dialog and report under "pop_up"; OK also
 * opens popupInfo.actionUrl with the captured activity unless the click is consumed.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.view.IPopUpInfoDialog;

/**
 * 通用弹窗生命周期控制器
 */
public final class PopUpInfoController {

    public IPopUpInfoDialog popUpInfoDialog;
    private PopupInfo popupInfo;

    public PopUpInfoController(final Activity activity, final PopupInfo popupInfo, final IPopUpInfoDialog dialog) {
        this.popupInfo = popupInfo;
        popUpInfoDialog = dialog;
        if (dialog != null) {
            dialog.initDialog(popupInfo, new IPopUpInfoDialog.IPopUpInfoDialogCallback() {
                @Override
                public void onOkClick(boolean isConsumed) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    LuckyCatEventReporter.reportOtherDialogClick("pop_up");
                    if (!isConsumed) {
                        // actionUrl is read when OK is clicked, not when the controller is built,
                        // so later changes to the same PopupInfo take effect.
                        RewardUtils.openUrl(activity, popupInfo.actionUrl);
                    }

                }

                @Override
                public void onCloseClick() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    LuckyCatEventReporter.reportOtherDialogClose("pop_up");
                }

                @Override
                public void onDismiss() {

                }
            });
        }

    }

    public final void show() {
        if (popUpInfoDialog != null) {
            popUpInfoDialog.show();
        }
        LuckyCatEventReporter.reportOtherDialogShow("pop_up");
    }
}
