package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bytedance.ug.sdk.luckycat.api.view.IProfitRemindDialog;

/**
 * The SDK's own profit reminder (popup/mentor_notify): a plain AlertDialog on the given activity
 * with the gold the invited friends brought. OK and close go to the callback; OK lets the SDK open
 * the reminder's URL.
 */
final class ProfitRemindDialog implements IProfitRemindDialog {

    private final Activity activity;

    private AlertDialog dialog;

    ProfitRemindDialog(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initDialog(MentorInfo mentorInfo, final IProfitRemindDialogCallback profitRemindDialogCallback) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("好友收益")
                .setMessage("好友为你带来了" + mentorInfo.profit + "金币收益")
                .setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        profitRemindDialogCallback.onOkClick(false);
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        profitRemindDialogCallback.onCloseClick();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        profitRemindDialogCallback.onDismiss();
                    }
                })
                .create();
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
