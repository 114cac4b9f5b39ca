/*
 * Hosts the task tab fragment in a FragmentActivity and drives its WebView from both sides: page
 * bridge calls through WebPage, and host calls on ITaskTabFragment. Each test gets a freshly
 * started SDK and a tab added in showTab. The tab's callback counts shows and closes in
 * one-element arrays. The tests check the task page URL, the loading and error overlays, the
 * visibility events sent to the page, and the permission requests the page makes through the
 * activity. They also cover the platform Fragment variant and how a host lookup error, a
 * certificate error and a load timeout are handled.
 */
package com.bytedance.ug.product.luckycat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskTabCallback;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppConfig;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.tt.ug.luckycat.game.LuckyCatConfigManager;
import com.tt.ug.luckycat.game.PreRenderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.lang.reflect.Proxy;
import java.time.Duration;

import testsupport.TestSdk;
import testsupport.WebPage;

@RunWith(RobolectricTestRunner.class)
public class TaskTabTest {
    private FragmentActivity activity;
    private ITaskTabFragment tab;
    /**
     * These are one-element arrays so the anonymous callback can increment them. JUnit makes a new
     * instance per test, so each test starts at zero.
     */
    private final int[] shown = new int[1];
    private final int[] closed = new int[1];

    @Before
    public void showTab() throws Exception {
        TestSdk.start();
        // A fresh page, not one an earlier test left to be reused.
        PreRenderManager.INSTANCE.takeCache(2);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = LuckyCatToBSDK.getTaskTabFragment();
        // The callback is set before the fragment is attached, so nothing the tab reports while it
        // is being added goes uncounted.
        tab.setTaskTabCallback(new ITaskTabCallback() {
            @Override
            public void onWebViewShow() {
                shown[0]++;
            }

            @Override
            public void onClose() {
                closed[0]++;
            }
        });
        // commitNow attaches the fragment synchronously. Idling the main looper then runs whatever
        // the view posted, so webView() and its last loaded URL are ready when a test body starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab.getFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView webView() {
        // The WebView is looked up in the fragment's view on every call rather than kept in a
        // field.
        return WebPage.find(tab.getFragment().getView());
    }

    private boolean shows(int id) {
        // findViewById would return null for an unknown id. Callers pass only overlay ids from the
        // SDK's R.
        return tab.getFragment().getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean loadingShows() {
        return shows(R.id.luckycat_overlay_loading);
    }

    /** The page asks for a permission; its reply comes once the request is answered. */
    private void applyPermission(String permission, String callbackId) {
        // The reply is not awaited here. answer() or a later awaitJs picks it up by its
        // callbackId.
        WebPage.post(webView(), "luckycatApplyPermission", "{\"permission\":\"" + permission + "\"}", callbackId);
    }

    /** Answers the host activity's request for the permission as the system does, and returns the page's reply. */
    private String answer(String permission, int result, String callbackId) throws Exception {
        // Waits until the last recorded request names this permission, because an earlier request
        // from the same test may still be the last one recorded.
        TestSdk.await(() -> asked() != null && asked().requestedPermissions[0].equals(permission));
        // The result is fed straight into the activity's onRequestPermissionsResult with the
        // recorded request code and permissions, as the system would. The page's reply then
        // arrives as a script that carries the callback id.
        activity.onRequestPermissionsResult(asked().requestCode, asked().requestedPermissions, new int[]{result});
        return WebPage.awaitJs(webView(), "\"callback_id\":\"" + callbackId + "\"");
    }

    private PermissionsRequest asked() {
        // Robolectric keeps only the most recent request, so each new request replaces the one
        // before.
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void taskTabShowsTheTaskPageAndTalksToIt() throws Exception {
        WebView webView = webView();
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL is checked by prefix: the server base, the task path and _csr=1 come first, and
        // further common params follow the &.
        assertTrue(url, url.startsWith(TestSdk.server().getBaseUrl() + "/luckycat/open_fission_falcon/page/task?_csr=1&"));
        assertTrue(loadingShows());

        // The ready call must hide the loading overlay and fire onWebViewShow exactly once.
        WebPage.call(webView, "luckycatWebPageReady", "{\"is_ready\":true,\"data\":{\"fcp\":120}}", "ready");
        assertFalse(loadingShows());
        assertEquals(1, shown[0]);

        // Each host call must reach the page as a JS event. awaitJs waits until the WebView has
        // been sent a script that contains the event name.
        tab.onTabInvisible();
        WebPage.awaitJs(webView, "\"event\":\"luckycatInvisible\"");
        tab.onTabVisible();
        WebPage.awaitJs(webView, "\"event\":\"luckycatVisible\"");
        // A refresh shows the loading overlay again until the page next reports ready.
        tab.onTabRefresh();
        assertTrue(loadingShows());

        // luckycatClose answers with code 1 and calls onClose, but the host activity stays open
        // because the tab does not finish it.
        assertTrue(WebPage.call(webView, "luckycatClose", "{}", "close").contains("\"code\":1"));
        assertEquals(1, closed[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPermissionAskedByTheTaskPageGetsItsAnswer() throws Exception {
        // The sms request is left unanswered on purpose. While it is outstanding, the camera
        // request below is answered at once by the delegate, as the platform would.
        applyPermission(Manifest.permission.READ_SMS, "sms");
        TestSdk.await(() -> asked() != null);
        // Android shows one request at a time and answers another at once with empty arrays.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            public boolean requestPermissions(Activity host, String[] permissions, int requestCode) {
                // Empty arrays are how a request cut short is reported. The page must read this as
                // denied instead of waiting for an answer.
                host.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
                return true;
            }

            public boolean onActivityResult(Activity host, int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
        try {
            applyPermission(Manifest.permission.CAMERA, "camera");
            assertTrue(WebPage.awaitJs(webView(), "\"callback_id\":\"camera\"").contains("\"status\":\"denied\""));
        } finally {
            // The delegate is static on ActivityCompat. It is cleared in finally, or every later
            // test would get empty answers.
            ActivityCompat.setPermissionCompatDelegate(null);
        }

        // Granting the permission in the shadow application too makes later permission checks
        // agree with the granted result passed in answer().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        assertTrue(answer(Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED, "sms").contains("\"status\":\"permitted\""));
        // Once the sms request is answered, a new camera request goes through normally, and
        // PERMISSION_DENIED gives the status denied.
        applyPermission(Manifest.permission.CAMERA, "refused");
        assertTrue(answer(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED, "refused").contains("\"status\":\"denied\""));
    }

    @Test
    public void thePlatformFragmentShowsTheTaskPageToo() throws Exception {
        // The platform Fragment from getFragment2 needs a plain Activity and its
        // getFragmentManager. It must load the same task URL and answer the ready call with code
        // 1.
        Activity platformHost = Robolectric.buildActivity(Activity.class).setup().get();
        ITaskTabFragment platformTab = LuckyCatToBSDK.getTaskTabFragment();
        platformHost.getFragmentManager().beginTransaction().add(android.R.id.content, platformTab.getFragment2()).commitNow();
        WebView webView = WebPage.find(platformTab.getFragment2().getView());
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestSdk.server().getBaseUrl() + "/luckycat/open_fission_falcon/page/task?_csr=1&"));
        assertTrue(WebPage.call(webView, "luckycatWebPageReady", "{\"is_ready\":true}", "ready").contains("\"code\":1"));
    }

    @Test
    public void aFailedOrSlowLoadShowsTheErrorViewWithItsRetry() throws Exception {
        WebView webView = webView();
        String url = shadowOf(webView).getLastLoadedUrl();
        // A main-frame error with ERROR_HOST_LOOKUP is passed to the tab's own WebViewClient, the
        // way a WebView reports a failed name lookup.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebPage.mainFrame(url), new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // The error overlay replaces the loading overlay, and the WebView is pointed at
        // about:blank so the failed page is not left on screen.
        assertTrue(shows(R.id.luckycat_overlay_error));
        assertFalse(loadingShows());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        // A page whose certificate fails isn't left waiting: the load is cancelled.
        boolean[] cancelled = new boolean[1];
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
        assertTrue(cancelled[0]);

        // Retry reloads the recorded task URL, not about:blank. The 200 ms idle covers the work
        // the click posts.
        tab.getFragment().getView().findViewById(R.id.luckycat_overlay_retry).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(shows(R.id.luckycat_overlay_error));
        assertTrue(loadingShows());

        // The host's app config sets a one-second load timeout; a ready that comes later can't hide the error.
        LuckyCatConfigManager config = LuckyCatConfigManager.getInstance();
        ILuckyCatAppConfig appConfig = config.appConfig;
        // The proxy forwards every call to the real config except getExtraConfig. That call
        // returns the real extra config with webview_time_out_duration set to 1, which works
        // because JSONObject.put returns the object itself.
        config.appConfig = (ILuckyCatAppConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ILuckyCatAppConfig.class}, (proxy, method, args) -> method.getName().equals("getExtraConfig")
                        ? appConfig.getExtraConfig().put("webview_time_out_duration", 1) : method.invoke(appConfig, args));
        try {
            // No ready answers this refresh, so the error overlay shows once the timeout runs out.
            // The real config goes back in finally whether or not the wait succeeds.
            tab.onTabRefresh();
            TestSdk.await(() -> shows(R.id.luckycat_overlay_error));
        } finally {
            config.appConfig = appConfig;
        }
        // A ready that comes after the timeout must not switch the error overlay back to the page.
        WebPage.call(webView, "luckycatWebPageReady", "{\"is_ready\":true,\"data\":{\"fcp\":900}}", "late");
        assertTrue(shows(R.id.luckycat_overlay_error));

        // Close on the error overlay reports onClose the same way the page's close does, and it
        // still leaves the activity running.
        tab.getFragment().getView().findViewById(R.id.luckycat_overlay_close).performClick();
        assertEquals(1, closed[0]);
        assertFalse(activity.isFinishing());
    }
}
