/*
 * Joins the share info's non-empty title, description and link with newlines into one text/plain
 * ACTION_SEND intent. It then opens the system chooser on the given activity and reports whether
 * the chooser could be started.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatShareConfig;
import com.bytedance.ug.sdk.luckycat.api.model.ShareInfo;

/**
 * Shares through the system share sheet: the title, the description and the link as text.
 */
public final class ShareConfig implements ILuckyCatShareConfig {

    @Override
    public boolean share(Activity activity, ShareInfo shareInfo) {
        StringBuilder text = new StringBuilder();
        // Empty parts are dropped and leave no separator behind, e.g. title "Win", no description
        // and link "u" give "Win\nu".
        for (String part : new String[]{shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(intent, shareInfo.getTitle()));
            return true;
        } catch (ActivityNotFoundException e) {
            // False only when no activity can take the chooser; any other exception propagates to
            // the caller.
            return false;
        }
    }
}
