/*
 * Builds the SDK's pop-up into the inherited dialog field without showing it. initDialog asks
 * PlainPopupDialog's builder for an untitled alert with fixed text and one button. It wires OK,
 * close and dismiss straight to the SDK callback.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.ug.sdk.luckycat.api.view.IPopUpInfoDialog;

/**
 * The SDK's own pop-up (popup/get): a plain AlertDialog on the given activity, with the pop-up's
 * image when it has one. OK and close go to the callback; OK lets the SDK open the action URL.
 */
final class PopUpInfoDialog extends PlainPopupDialog implements IPopUpInfoDialog {

    PopUpInfoDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void initDialog(PopupInfo popupInfo, final IPopUpInfoDialogCallback dialogCallback) {
        AlertDialog.Builder builder = builder(null, "有新的奖励等你领取", "去看看",
                () -> dialogCallback.onOkClick(false), dialogCallback::onCloseClick, dialogCallback::onDismiss);
        // A null or empty imageUrl keeps the dialog text-only. The view has to be set before
        // create() to become part of the built dialog.
        if (!TextUtils.isEmpty(popupInfo.imageUrl)) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            LuckyCatToBManager.getInstance().loadImage(popupInfo.imageUrl, image, null);
            builder.setView(image);
        }
        dialog = builder.create();
    }
}
