/*
 * Builds the profit reminder through the shared PlainPopupDialog builder and stores the created
 * dialog in the inherited field. Nothing is shown here.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.view.IProfitRemindDialog;

/**
 * The SDK's own profit reminder (popup/mentor_notify): a plain AlertDialog on the given activity
 * with the gold the invited friends brought. OK and close go to the callback; OK lets the SDK open
 * the reminder's URL.
 */
final class ProfitRemindDialog extends PlainPopupDialog implements IProfitRemindDialog {

    ProfitRemindDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void initDialog(MentorInfo mentorInfo, final IProfitRemindDialogCallback profitRemindDialogCallback) {
        // The profit is joined into the message by string concatenation, so it appears exactly as
        // MentorInfo's value prints. OK reports false, as in PopUpInfoDialog.
        dialog = builder("好友收益", "好友为你带来了" + mentorInfo.profit + "金币收益", "去看看",
                () -> profitRemindDialogCallback.onOkClick(false), profitRemindDialogCallback::onCloseClick,
                profitRemindDialogCallback::onDismiss).create();
    }
}
