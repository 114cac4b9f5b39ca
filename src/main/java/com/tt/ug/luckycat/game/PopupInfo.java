/*
 * A plain mutable holder with public fields and no checks. Every field keeps Java's default (null,
 * 0 or false) until the request fills it.
 */
package com.tt.ug.luckycat.game;

/**
 * The pop-up the server offers (popup/get), filled by PopupRequest and shown through the host's
 * IPopUpInfoDialog.
 */
public final class PopupInfo {
    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    /** Whether there is a pop-up to show now. */
    public boolean popUp;
    public String popKey;
    public String callbackUrl;
    /** Opened when OK is clicked and the dialog did not consume the click. */
    public String actionUrl;
    public String destination;
}
