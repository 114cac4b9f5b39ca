/*
 * Adapts PlainPopupDialog to the SDK's invite-code dialog contract. initDialog builds the dialog
 * from the model's three texts and wires its events to the callback.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.model.InviteCodeModel;
import com.bytedance.ug.sdk.luckycat.api.view.IInviteCodeDialog;

/**
 * The SDK's own dialog after an invite code was uploaded: a plain AlertDialog on the given activity
 * with the model's title, content and button. OK and close go to the callback; OK lets the SDK open
 * the model's schema.
 */
final class InviteCodeDialog extends PlainPopupDialog implements IInviteCodeDialog {

    InviteCodeDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void initDialog(InviteCodeModel inviteCodeModel, final IInviteCodeDialogCallback dialogCallback) {
        // The built dialog is kept in the inherited dialog field. OK always reports false to
        // onOkClick.
        dialog = builder(inviteCodeModel.getTitle(), inviteCodeModel.getContent(), inviteCodeModel.getButtonText(),
                () -> dialogCallback.onOkClick(false), dialogCallback::onCloseClick, dialogCallback::onDismiss).create();
    }
}
