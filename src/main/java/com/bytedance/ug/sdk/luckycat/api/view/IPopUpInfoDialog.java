/*
 * Defines a dialog that is set up from a PopupInfo, can be shown, queried and dismissed, and
 * reports close, OK and dismiss events.
 */
package com.bytedance.ug.sdk.luckycat.api.view;

import com.tt.ug.luckycat.game.PopupInfo;

public interface IPopUpInfoDialog {
    void initDialog(PopupInfo popupInfo, IPopUpInfoDialogCallback dialogCallback);

    void show();

    boolean isShowing();

    void dismiss();

    interface IPopUpInfoDialogCallback {
        void onCloseClick();

        void onOkClick(boolean isOkClicked);

        void onDismiss();
    }
}
