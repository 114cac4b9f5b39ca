/*
 * Returns the text of the system clipboard's first item, never null. A missing clipboard service,
 * an empty clip and an item with no text all give "".
 */
package com.tt.ug.luckycat.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads the system clipboard.
 */
public final class ClipboardHelper {

    private ClipboardHelper() {
    }

    /**
     * The text of the clipboard's first item, or "" when the clipboard holds nothing.
     */
    public static String readClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also gives text for non-text items such as a URI or an intent. Any later
        // items are ignored.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null ? text.toString() : "";
    }
}
