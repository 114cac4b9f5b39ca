/*
 * Tests the page's shortcut methods on the task tab: isSupportShortcut reports support and
 * createPageShortcut pins a launcher shortcut. Robolectric's ShortcutManager keeps the pinned
 * list, so its state can be read back directly. The second test shows both methods changing their
 * answers once a shortcut exists.
 */
package com.tt.ug.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserExposeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import testsupport.BridgePage;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class ShortcutTest {

    /** The page pins a shortcut to the task page; the launcher's answer comes back through ShortcutReceiver. */
    @Test
    public void pagePinsAShortcutToTheTaskPage() throws Exception {
        BridgePage page = BridgePage.taskTab();
        JSONObject support = page.call("isSupportShortcut", "{}");
        // Support is read from data.isSupport in the reply.
        assertTrue(support.toString(), support.getJSONObject("data").getBoolean("isSupport"));

        JSONObject created = page.call("createPageShortcut", "{}");
        assertEquals(created.toString(), 1, created.getInt("code"));
        assertTrue(created.getJSONObject("data").getBoolean("result"));
        // Exactly one shortcut is pinned after a single create.
        List<ShortcutInfo> pinned = page.activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent target = pinned.get(0).getIntent();
        assertEquals(LuckyCatBrowserExposeActivity.class.getName(), target.getComponent().getClassName());
        // The shortcut opens the task page in LuckyCatBrowserExposeActivity, and its URL always
        // ends with source=shortcut.
        assertTrue(target.getDataString(), target.getDataString().contains("page/task") && target.getDataString().endsWith("&source=shortcut"));
    }

    /** Pinned already: the page hears so from both methods. */
    @Test
    public void pageHearsTheShortcutExists() throws Exception {
        BridgePage page = BridgePage.taskTab();
        page.call("createPageShortcut", "{}");

        JSONObject support = page.call("isSupportShortcut", "{}").getJSONObject("data");
        // Once a shortcut exists, isSupportShortcut reports code -2 with shortcutExist true inside
        // data.
        assertEquals(-2, support.getInt("code"));
        assertTrue(support.getBoolean("shortcutExist"));
        // A second create reports code 0.
        assertEquals(0, page.call("createPageShortcut", "{}").getInt("code"));
    }
}
