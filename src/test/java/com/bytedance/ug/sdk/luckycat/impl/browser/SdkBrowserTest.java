/*
 * Opens SDK pages from a plain host activity through `LuckyCatToBSDK.openSchema` and
 * `LuckyCatSDK.goReward`. Each test then builds the browser activity from the exact intent
 * Robolectric recorded. It checks the title bar, the URL the `WebView` loaded, and how back
 * presses behave. `started` drains the host's started-activity queue until the browser component
 * turns up. `WebPage` calls bridge methods on the `WebView` and waits for JavaScript the SDK sends
 * into it. One test turns the `enable_web_close` server setting off and restores it in `finally`.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.product.luckycat.api.LuckyCatToBSDK;
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.ServerSettings;
import testsupport.TestSdk;
import testsupport.WebPage;

@RunWith(RobolectricTestRunner.class)
public class SdkBrowserTest {
    /**
     * Payload handed to `luckycatWebPageReady`; the first test checks the bridge answers it with
     * code 1, and the back-press test sends it before pressing back.
     */
    private static final String READY = "{\"is_ready\":true,\"data\":{\"fcp\":80}}";
    private Activity host;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intent the SDK started for the activity (the host may have started others). */
    private Intent started(Class<?> activity) {
        // Each `getNextStartedActivity` call removes the intent from the shadow's queue, so
        // skipped intents are gone for good. A usable match needs a non-null component, since
        // implicit intents carry none.
        for (Intent intent; (intent = shadowOf(host).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        throw new AssertionError(activity + " not started");
    }

    @Test
    public void openSchemaShowsAnSdkPageInTheBrowserWithTheBarsItAsks() throws Exception {
        // No URL is given, only page type 3, encoding and a hidden bar. The assertions below
        // expect the SDK to resolve this to the test server's profits page with `_csr=1` and to
        // hide the title bar.
        assertTrue(LuckyCatToBSDK.openSchema(host, new SchemaModel.Builder().setPageType(3).setNeedEncode(true).setHideBar(true).build()));
        // Building the browser from the recorded intent gives it exactly the extras the SDK put
        // there.
        LuckyCatBrowserActivity browser = Robolectric.buildActivity(LuckyCatBrowserExposeActivity.class,
                started(LuckyCatBrowserExposeActivity.class)).setup().get();
        assertEquals(View.GONE, browser.findViewById(R.id.luckycat_browser_title_bar).getVisibility());
        assertEquals("", ((TextView) browser.findViewById(R.id.luckycat_browser_title)).getText().toString());

        // `WebPage.find` locates the `WebView` inside the container, and the shadow reports the
        // last URL it was told to load.
        WebView webView = WebPage.find(browser.findViewById(R.id.luckycat_browser_container));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestSdk.server().getBaseUrl() + "/luckycat/open_fission_falcon/page/profits?_csr=1&"));
        assertTrue(WebPage.call(webView, "luckycatWebPageReady", READY, "ready").contains("\"code\":1"));
    }

    @Test
    public void theBarShowsTheSchemasTitle() throws Exception {
        String page = Uri.encode(TestSdk.server().getBaseUrl() + "/luckycat/open_fission_falcon/page/withdraw");
        // Both the page URL and the title are URL-encoded into the schema's query.
        assertTrue(LuckyCatToBSDK.openSchema(host, "sslocal://polaris?url=" + page + "&title=" + Uri.encode("我的提现")));
        LuckyCatBrowserActivity browser = Robolectric.buildActivity(LuckyCatBrowserExposeActivity.class,
                started(LuckyCatBrowserExposeActivity.class)).setup().get();
        // The bar must show the decoded title, not its encoded form.
        assertEquals("我的提现", ((TextView) browser.findViewById(R.id.luckycat_browser_title)).getText().toString());
    }

    @Test
    public void anHttpPageOpensInTheExposeBrowserWhoseBackGoesToThePage() throws Exception {
        List<String> events = new ArrayList<>();
        String page = TestSdk.server().getBaseUrl() + "/luckycat/open_fission_falcon/page/task_meal?bd_did=42";
        LuckyCatSDK.goReward(host, new SchemaModel.Builder().setUrl(page).build(), new IGoRewardCallback() {
            @Override
            public void onSuccess(JSONObject extra, IExposeView exposeView) {
                // The listener can only be registered once `onSuccess` hands over the expose view;
                // every event name it receives lands in `events`.
                exposeView.registerListener((event, params) -> events.add(event));
            }
        });
        LuckyCatBrowserExposeActivity browser = Robolectric.buildActivity(LuckyCatBrowserExposeActivity.class,
                started(LuckyCatBrowserExposeActivity.class)).setup().get();
        // After setup the listener has received exactly one event.
        assertEquals(Arrays.asList("show"), events);

        // A page that carries the device id (bd_did) is loaded without the _csr flag.
        WebView webView = WebPage.find(browser.findViewById(R.id.luckycat_browser_container));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(page) && !url.contains("_csr"));

        // With the page marked ready, the first back press is expected to go to the page as a
        // close-listener event instead of finishing the browser.
        WebPage.call(webView, "luckycatWebPageReady", READY, "ready");
        browser.onBackPressed();
        WebPage.awaitJs(webView, "\"event\":\"luckycatCloseWebviewListener\"");
        assertFalse(browser.isFinishing());

        // With `enable_web_close` off, back finishes the browser and the listener gets "dismiss".
        // The `finally` restores the setting even if the press throws.
        ServerSettings.set("enable_web_close", false);
        try {
            browser.onBackPressed();
        } finally {
            ServerSettings.set("enable_web_close", true);
        }
        assertTrue(browser.isFinishing());
        assertEquals(Arrays.asList("show", "dismiss"), events);
    }
}
