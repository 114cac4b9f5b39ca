/*
 * Calls the page-helper, navigation and account bridge methods on a task-tab page or a browser
 * page. It checks their effect on the device: toasts, status bar colour, loaded urls, started
 * activities, the tab callback and the signed-in user. A successful reply has code 1, and ok
 * asserts that and returns the data object. Failures are checked by code and message, because the
 * two page kinds answer some methods differently. For example, close finishes the browser activity
 * but only calls back on the task tab.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskTabCallback;
import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserExposeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import testsupport.BridgePage;
import testsupport.TestSdk;

/** Page helpers, navigation and account methods, called as the SDK's pages call them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class PageBridgeTest {

    /**
     * The whole reply is the failure message, so a wrong code shows what the bridge sent.
     */
    private static JSONObject ok(JSONObject reply) throws Exception {
        assertEquals(reply.toString(), 1, reply.getInt("code"));
        return reply.getJSONObject("data");
    }

    @Test
    public void pageHelpersWorkOnTheTaskTab() throws Exception {
        BridgePage page = BridgePage.taskTab();
        // Index 0 counts onWebViewShow and index 1 counts onClose; an array lets the anonymous
        // callback change the counts.
        int[] shownClosed = new int[2];
        page.tab.setTaskTabCallback(new ITaskTabCallback() {
            @Override
            public void onWebViewShow() {
                shownClosed[0]++;
            }

            @Override
            public void onClose() {
                shownClosed[1]++;
            }
        });
        ok(page.call("luckycatToast", "{text: 'hello'}"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        ok(page.call("awardToast", "{text: '+10'}"));
        assertEquals("+10", ShadowToast.getTextOfLatestToast());
        ok(page.call("luckycatShowIconToast", "{data: {toast_title: 'done', toast_title_sub: 'more'}}"));
        // The icon toast's title and subtitle are joined with a newline into one toast text.
        assertEquals("done\nmore", ShadowToast.getTextOfLatestToast());
        assertTrue(ok(page.call("luckycatGetStatusBarHeight", "{}")).has("status_bar_height"));
        ok(page.call("luckycatSetStatusBar", "{bg_color: '#ff0000', text_color: 'black'}"));
        // '#ff0000' must parse to the same int as Color.RED.
        assertEquals(Color.RED, page.activity.getWindow().getStatusBarColor());
        ok(page.call("luckycatWebPageReady", "{is_ready: true, data: {fcp: 120}}"));
        // A ready page with is_ready true fires onWebViewShow exactly once.
        assertEquals(1, shownClosed[0]);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The page is moved away first, so the reload passes only if it loads the remembered url
        // again.
        page.webView.loadUrl("about:blank");
        ok(page.call("luckycatReload", "{}"));
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("task tab close", page.call("luckycatClose", "{}").getString("message"));
        assertEquals(1, shownClosed[1]);
        // Closing a task tab only reports to its callback; the host activity keeps running.
        assertFalse(page.activity.isFinishing());
    }

    @Test
    public void browserHidesItsBarAndCloses() throws Exception {
        BridgePage page = BridgePage.browser();
        ok(page.call("luckycatHideView", "{view: 'bar'}"));
        // The view name 'bar' maps to the browser's title bar.
        assertEquals(View.GONE, page.activity.findViewById(R.id.luckycat_browser_title_bar).getVisibility());
        assertEquals("browser close", page.call("luckycatClose", "{}").getString("message"));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void pageHelpersRefuseBadCalls() throws Exception {
        BridgePage page = BridgePage.taskTab();
        JSONObject noData = page.call("luckycatShowIconToast", "{}");
        // A missing data object fails with code 2 and an error_code in its data, unlike the code 0
        // failures elsewhere.
        assertEquals(2, noData.getInt("code"));
        assertEquals(90031, noData.getJSONObject("data").getInt("error_code"));
        JSONObject hide = page.call("luckycatHideView", "{view: 'bar'}");
        assertEquals("not LuckyCatBrowserActivity", hide.getString("message"));
        // A colour string that cannot be parsed fails with code 0.
        assertEquals(0, page.call("luckycatSetStatusBar", "{bg_color: 'no colour'}").getInt("code"));
    }

    @Test
    public void navigationOpensPages() throws Exception {
        BridgePage page = BridgePage.taskTab();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedActivity removes what it returns, so this empties the queue and the reads
        // below see only this test's intents.
        while (app.getNextStartedActivity() != null) {
            // earlier tests' activities
        }
        ok(page.call("openPage", "{url: 'https://example.org/a'}"));
        Intent view = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a", view.getDataString());
        String inner = TestSdk.server().getBaseUrl() + "/page/profits";
        // The inner url is encoded into the schema's url parameter. The bridge opens it in the
        // browser activity with its own query added, so only the prefix is compared.
        ok(page.call("luckycatOpenSchema", "{schema: 'sslocal://polaris?url=" + Uri.encode(inner) + "'}"));
        Intent browser = app.getNextStartedActivity();
        assertEquals(LuckyCatBrowserExposeActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("bundle_url").startsWith(inner + "?"));
        ok(page.call("openThirdPage", "{url: 'market://details?id=x'}"));
        // The store uri is handed through unchanged as the started intent's data.
        assertEquals("market://details?id=x", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void navigationFailsWithoutUrlOrApp() throws Exception {
        BridgePage page = BridgePage.taskTab();
        assertEquals(0, page.call("openPage", "{}").getInt("code"));
        assertEquals(0, page.call("luckycatOpenSchema", "{}").getInt("code"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With activity checking on, Robolectric throws when no activity resolves an intent, which
        // is what makes the unknown scheme fail; checking is turned off again in finally.
        app.checkActivities(true);
        try {
            JSONObject reply = page.call("openThirdPage", "{url: 'nosuchapp://x'}");
            assertEquals(0, reply.getInt("code"));
            assertEquals("failed", reply.getString("message"));
        } finally {
            app.checkActivities(false);
        }
    }

    @Test
    public void accountLogsInOnceAndTellsTheUser() throws Exception {
        BridgePage page = BridgePage.taskTab();
        String login = page.post("luckycatLogin", "{platform: 'wechat', enter_from: 'task_page'}");
        // Status 1 in the answered login means signed in.
        assertEquals(1, ok(page.reply(login)).getInt("status"));
        // The parked login was answered: showing the tab again does not answer it a second time.
        page.tab.onTabVisible();
        // Waiting for the visible event makes sure the tab has handled onTabVisible before the
        // replies are counted.
        TestSdk.await(() -> !page.events("luckycatVisible").isEmpty());
        assertEquals(1, page.replies(login).size());
        assertEquals(1, ok(page.call("luckycatIsLogin", "{}")).getInt("is_login"));
        // The uid must be non-zero and equal to the user id the config manager holds.
        long uid = ok(page.call("luckycatGetUserInfo", "{}")).getLong("uid");
        assertNotEquals(0L, uid);
        assertEquals(LuckyCatToBConfigManager.getInstance().getUserId(), uid);
    }
}
