/*
 * Wraps an invite-code dialog. The constructor builds a callback and passes it with the model to
 * the dialog's initDialog, and show() displays the dialog. OK and close both dismiss the dialog
 * and report a click or close event under "invitation_code". OK also opens the model's schema URL
 * through RewardUtils unless the click is marked consumed. A null dialog is allowed, but show()
 * still reports a show event.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.model.InviteCodeModel;
import com.bytedance.ug.sdk.luckycat.api.view.IInviteCodeDialog;

/**
 * 邀请码弹窗生命周期控制器
 */
public final class InviteCodeController {

    /**
     * Read by the OK callback when the click happens, so reassigning it changes which activity
     * opens the schema.
     */
    Activity activity;

    private IInviteCodeDialog inviteCodeDialog;
    private IInviteCodeDialog.IInviteCodeDialogCallback dialogCallback;
    private InviteCodeModel inviteCodeModel;


    public InviteCodeController(Activity activity, final InviteCodeModel inviteCodeModel, final IInviteCodeDialog dialog) {
        this.activity = activity;
        this.inviteCodeModel = inviteCodeModel;
        inviteCodeDialog = dialog;
        dialogCallback = new IInviteCodeDialog.IInviteCodeDialogCallback() {
            @Override
            public void onOkClick(boolean isConsumed) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                LuckyCatEventReporter.reportOtherDialogClick("invitation_code");
                // When isConsumed is true the URL step is skipped; only the dismiss and the click
                // report happen.
                if (!isConsumed) {
                    String schema = inviteCodeModel.getSchema();
                    RewardUtils.openUrl(InviteCodeController.this.activity, schema);
                }

            }

            @Override
            public void onCloseClick() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                LuckyCatEventReporter.reportOtherDialogClose("invitation_code");
            }

            @Override
            public void onDismiss() {

            }
        };

        if (dialog != null) {

            dialog.initDialog(inviteCodeModel, dialogCallback);
        }
    }

    public final void show() {
        if (inviteCodeDialog != null) {
            inviteCodeDialog.show();
        }
        LuckyCatEventReporter.reportOtherDialogShow("invitation_code");
    }
}
