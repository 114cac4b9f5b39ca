package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bytedance.ug.sdk.luckycat.api.model.InviteCodeModel;
import com.bytedance.ug.sdk.luckycat.api.view.IInviteCodeDialog;

/**
 * The SDK's own dialog after an invite code was uploaded: a plain AlertDialog on the given activity
 * with the model's title, content and button. OK and close go to the callback; OK lets the SDK open
 * the model's schema.
 */
final class InviteCodeDialog implements IInviteCodeDialog {

    private final Activity activity;

    private AlertDialog dialog;

    InviteCodeDialog(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initDialog(InviteCodeModel inviteCodeModel, final IInviteCodeDialogCallback dialogCallback) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(inviteCodeModel.getTitle())
                .setMessage(inviteCodeModel.getContent())
                .setPositiveButton(inviteCodeModel.getButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialogCallback.onOkClick(false);
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialogCallback.onCloseClick();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        dialogCallback.onDismiss();
                    }
                })
                .create();
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
