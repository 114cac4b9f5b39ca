/*
 * Starts the test SDK, opens the info dialog on a fresh activity and presses its positive button.
 * It then checks that the clipboard text ends with the device id and user id lines taken from
 * LuckyCatToBConfigManager.
 */
package com.bytedance.ug.product.luckycat.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class DebugInfoDialogTest {
    @Test
    public void copyPutsTheDeviceAndUserIdsOnTheClipboard() throws Exception {
        TestSdk.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LuckyCatToBSDK.showLuckyCatInfoDialog(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        LuckyCatToBConfigManager ids = LuckyCatToBConfigManager.getInstance();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Only the tail is compared, so the lines above did and uid can change freely; the copied
        // text doubles as the failure message.
        assertTrue(copied, copied.endsWith("\ndid: " + ids.getDeviceId() + "\nuid: " + ids.getUserId() + "\n"));
    }
}
