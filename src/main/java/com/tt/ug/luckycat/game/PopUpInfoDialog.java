package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.ug.sdk.luckycat.api.view.IPopUpInfoDialog;

/**
 * The SDK's own pop-up (popup/get): a plain AlertDialog on the given activity, with the pop-up's
 * image when it has one. OK and close go to the callback; OK lets the SDK open the action URL.
 */
final class PopUpInfoDialog implements IPopUpInfoDialog {

    private final Activity activity;

    private AlertDialog dialog;

    PopUpInfoDialog(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initDialog(PopupInfo popupInfo, final IPopUpInfoDialogCallback dialogCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage("有新的奖励等你领取")
                .setPositiveButton("去看看", new DialogInterface.OnClickListener() {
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
                });
        if (!TextUtils.isEmpty(popupInfo.imageUrl)) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            LuckyCatToBManager.getInstance().loadImage(popupInfo.imageUrl, image, null);
            builder.setView(image);
        }
        dialog = builder.create();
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
