package com.bytedance.ug.sdk.luckycat.api.view;

import com.bytedance.ug.sdk.luckycat.api.model.InviteCodeModel;

/**
 * Implementations get their data and callback through initDialog; the callback reports close,
 * confirm and dismissal.
 */
public interface IInviteCodeDialog {
    void initDialog(InviteCodeModel inviteCodeModel, IInviteCodeDialogCallback dialogCallback);

    void show();

    void dismiss();

    interface IInviteCodeDialogCallback {
        void onCloseClick();

        /**
         * @param isConsumed true when the dialog handled the click itself, so the SDK does not open
         *                   the model's schema
         */
        void onOkClick(boolean isConsumed);

        void onDismiss();
    }
}
