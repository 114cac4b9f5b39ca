/*
 * Robolectric tests of the speed-ups behind the task tab's page: HTML held in memory and served by
 * the WebViewClient, a WebView taken from a pool, a pre-rendered page, and a page kept from a
 * closed tab for the next one. Each test opens the tab through openTaskTab. That method stores the
 * host controller and the tab in fields, which later steps use to destroy the host or find the
 * loading view. start empties any kept page first, so the result does not depend on test order.
 */
package com.tt.ug.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.product.luckycat.api.LuckyCatToBSDK;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatWebviewConfig;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.bytedance.webx.precreate.util.PreCreateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

import testsupport.ServerSettings;
import testsupport.TestSdk;
import testsupport.WebPage;

/** The speed-ups init starts for the task page: its HTML, a ready WebView, a pre-rendered page. */
@RunWith(RobolectricTestRunner.class)
public class WebSpeedUpTest {
    private ActivityController<FragmentActivity> host;
    private ITaskTabFragment tab;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        // No page kept by an earlier test for the next tab.
        PreRenderManager.INSTANCE.takeCache(2);
    }

    private WebView openTaskTab() throws Exception {
        // A new activity on every call. host is overwritten each time, so host.destroy always ends
        // the tab opened last.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        tab = LuckyCatToBSDK.getTaskTabFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab.getFragment()).commitNow();
        // Running the main looper's queued work lets the fragment build its view and start its
        // load before the WebView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return WebPage.find(tab.getFragment().getView());
    }

    @Test
    public void theTaskPageHtmlPreloadedAtInitIsServedFromMemory() throws Exception {
        WebView webView = openTaskTab();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        WebResourceResponse[] response = new WebResourceResponse[1];
        // The preloaded HTML may still be on its way, so the interception is retried until it
        // returns a response; the one-element array carries that response out of the lambda.
        TestSdk.await(() -> (response[0] = client.shouldInterceptRequest(webView, WebPage.mainFrame(url))) != null);
        String html = new String(response[0].getData().readAllBytes(), StandardCharsets.UTF_8);
        // The marker shows that the answer came from the SDK's preloaded copy and not from the
        // network.
        assertTrue(html.contains("_luckycat_preload_success"));
        // The page is on screen as soon as its HTML is: the loading view goes.
        TestSdk.await(() -> tab.getFragment().getView().findViewById(R.id.luckycat_overlay_loading).getVisibility() != View.VISIBLE);

        // A resource the SDK hasn't got is left to the network, and reported once.
        String image = TestSdk.server().getBaseUrl() + "/logo.png";
        // A null response means the WebView fetches the image itself.
        assertNull(client.shouldInterceptRequest(webView, WebPage.mainFrame(image)));
        // Exactly one log line names both the event and logo.png, so this single miss was reported
        // once.
        assertEquals(1, ShadowLog.getLogs().stream()
                .filter(log -> log.msg.contains("ug_sdk_luckycat_page_get_resource") && log.msg.contains("logo.png")).count());
    }

    @Test
    public void theHostsWebViewConfigAsksForAPoolThatFeedsThePage() throws Exception {
        LuckyCatConfigManager config = LuckyCatConfigManager.getInstance();
        // The manager's webview config is replaced by one built as WebviewConfig(false, true) and
        // restored in finally, so other tests keep the host's setting.
        ILuckyCatWebviewConfig webviewConfig = config.webviewConfig;
        config.webviewConfig = new WebviewConfig(false, true);
        try {
            // The pool is filled before the tab opens; isPreCreate on the tab's WebView proves it
            // was taken from that pool.
            WebViewPool.preCreate(RuntimeEnvironment.getApplication());
            assertTrue(PreCreateUtil.isPreCreate(openTaskTab()));
        } finally {
            config.webviewConfig = webviewConfig;
        }
    }

    @Test
    public void withPrerenderOnTheTaskPageIsBuiltWhenIdleAndTheTabTakesIt() throws Exception {
        // The switch is turned on as a later settings answer would bring it, and turned off again
        // in finally, because FeatureSwitch.INSTANCE is shared with other tests.
        ServerSettings.set("enable_prerender", true);
        try {
            String url = shadowOf(openTaskTab()).getLastLoadedUrl();
            // The URL the tab loaded carries is_prerender=1, which shows the tab used the
            // pre-rendered page; the URL is the failure message.
            assertTrue(url, url.contains("is_prerender=1"));
        } finally {
            ServerSettings.set("enable_prerender", false);
        }
    }

    @Test
    public void aClosedTabKeepsItsPageForTheNextTabOnlyWhenThePageWasReady() throws Exception {
        WebView first = openTaskTab();
        // The page's script reports itself ready, with an fcp figure, and this is what lets the
        // closed tab keep it.
        WebPage.call(first, "luckycatWebPageReady", "{\"is_ready\":true,\"data\":{\"fcp\":50}}", "ready");
        host.destroy();
        WebView second = openTaskTab();
        // The same object: the first tab's WebView went to the second tab.
        assertSame(first, second);

        // This time the page reports is_ready false, so after the close no page is kept and the
        // next tab gets a new WebView.
        WebPage.call(second, "luckycatWebPageReady", "{\"is_ready\":false}", "failed");
        host.destroy();
        assertNotSame(second, openTaskTab());
    }
}
