/*
 * Base for simple activity dialogs. Subclasses call builder with the texts and three actions,
 * create the AlertDialog from it and store it in dialog. After that, show, isShowing and dismiss
 * act on it.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The base of the SDK's own start-up dialogs: a plain AlertDialog on the given activity whose OK,
 * close and dismiss go to the dialog's callback.
 */
abstract class PlainPopupDialog {

    final Activity activity;

    /**
     * Stays null until a subclass assigns it, and show, isShowing and dismiss dereference it
     * directly.
     */
    AlertDialog dialog;

    PlainPopupDialog(Activity activity) {
        this.activity = activity;
    }

    AlertDialog.Builder builder(String title, String message, String okText, final Runnable onOk,
                                final Runnable onClose, final Runnable onDismiss) {
        // All three Runnables are run without a null check, so each must be non-null. AlertDialog
        // dismisses itself after a button click, so onDismiss also runs after onOk or onClose.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onOk.run();
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onClose.run();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        onDismiss.run();
                    }
                });
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
