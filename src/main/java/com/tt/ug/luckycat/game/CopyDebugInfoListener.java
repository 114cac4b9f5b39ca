/*
 * The debug dialog's copy button. A click replaces the clipboard's content with the text passed in
 * and confirms with a short toast.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The debug dialog's copy button: puts the shown debug text on the clipboard.
 */
public final class CopyDebugInfoListener implements DialogInterface.OnClickListener {

    /**
     * Gives the clipboard service and the toast's context.
     */
    private final Activity activity;

    private final String info;

    /**
     * The manager is the one that shows the dialog; the copy needs only the activity and the text.
     */
    public CopyDebugInfoListener(LuckyCatToBManager manager, Activity activity, String info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label describes the clip; only info is copied, and it replaces whatever the
        // clipboard held.
        clipboard.setPrimaryClip(ClipData.newPlainText("luckycat debug info", info));
        Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
    }
}
