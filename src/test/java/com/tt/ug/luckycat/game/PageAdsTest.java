/*
 * Tests the task tab's ads by driving the real fragment in a Robolectric activity and calling its
 * page methods through the WebView bridge. The tests cover the banner, screen ads on return, the
 * screen-ad checks, reward video status events, cpm reports, preloads and native express views.
 * Setup starts the SDK, adds the fragment, waits for the server settings and keeps them in served,
 * then sets the screen-ad params. Tests that change a switch do it on a copy through setSetting
 * and put the received settings back with restoreSettings, so the next test starts from what the
 * server sent.
 */
package com.tt.ug.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.product.luckycat.api.LuckyCatToBSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.ICpmCallback;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import testsupport.OtherUser;
import testsupport.TestSdk;
import testsupport.WebPage;

/** The ads on the task page and the page's ad methods. Named in order: the screen-ad quota only falls. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PageAdsTest {
    private ActivityController<FragmentActivity> controller;
    private ITaskTabFragment tab;
    private WebView webView;
    /**
     * The settings exactly as first received; setSetting copies it and restoreSettings reapplies
     * it, so it must never be changed in place.
     */
    private JSONObject served;

    @Before
    public void showTaskTab() throws Exception {
        TestSdk.start();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        tab = LuckyCatToBSDK.getTaskTabFragment();
        // commitNow attaches the fragment synchronously, so its view exists when WebPage.find
        // looks for the WebView below.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tab.getFragment()).commitNow();
        // The settings (switches, slots, quota) come from init/reward, answered in the background.
        TestSdk.await(() -> FeatureSwitch.INSTANCE.getRawData() != null);
        served = FeatureSwitch.INSTANCE.getRawData();
        webView = WebPage.find(tab.getFragment().getView());
        // Every test starts with probability 100 (a show always hits) and a total of 3.
        ScreenAdQuota.updateFromAdParams(new JSONObject("{\"ad_params\":{\"screen_show_probability\":100,\"screen_total_amount\":3}}"));
    }

    /**
     * Waits with the page on screen. Robolectric's WebView measures 0x0, so it is given the size a
     * layout would, and the page looks at what it shows as its visibility timer does.
     */
    private void awaitOnScreen(BooleanSupplier condition) throws Exception {
        // Casts the tab to BrowserFragment to reach its page, so this helper only works while
        // getTaskTabFragment returns that type.
        BrowserPage page = ((BrowserFragment) tab).page;
        TestSdk.await(() -> {
            // Sizing waits until the parent has been laid out (width > 0). It is then reapplied on
            // every poll, so a later layout pass that sets the WebView back to 0x0 can't hide the
            // page before updateVisibility runs.
            if (((View) webView.getParent()).getWidth() > 0) {
                webView.setRight(webView.getLeft() + 320);
                webView.setBottom(webView.getTop() + 400);
                page.updateVisibility();
            }
            // The condition is checked only after this poll's sizing and visibility pass, so an
            // always-true condition still gives the page one visibility check.
            return condition.getAsBoolean();
        });
    }

    private ViewGroup container(int id) {
        return tab.getFragment().getView().findViewById(id);
    }

    /** Settings as the server sent them, with one switch of `settings` (or a nested config) changed. */
    private void setSetting(String config, String key, boolean value) throws Exception {
        // The toString round-trip makes a deep copy, so served stays as received for
        // restoreSettings.
        JSONObject data = new JSONObject(served.toString());
        // With config null the key goes straight into settings; otherwise into that nested object,
        // e.g. setSetting("express_ad_preload_config", "enable", false).
        JSONObject settings = data.getJSONObject("settings");
        (config == null ? settings : settings.getJSONObject(config)).put(key, value);
        FeatureSwitch.INSTANCE.updateSettings(data);
    }

    private void restoreSettings() {
        FeatureSwitch.INSTANCE.updateSettings(served);
    }

    private String call(String method, String params) throws Exception {
        // The nanoTime suffix makes each callback id unique, so replies to repeated calls of the
        // same method can't be mixed up.
        return WebPage.call(webView, method, params, method + System.nanoTime());
    }

    /** Every script the SDK evaluates in the page, one main-looper task at a time, until one has the text. */
    private List<String> scriptsUntil(String text) throws Exception {
        List<String> seen = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A ten-second wall-clock limit; on timeout the assertion message lists every script seen
        // so far.
        long end = System.currentTimeMillis() + 10000;
        while (seen.isEmpty() || !seen.get(seen.size() - 1).contains(text)) {
            assertTrue(seen.toString(), System.currentTimeMillis() < end);
            // An idle looper means the background work hasn't posted yet, so it sleeps 5 ms and
            // polls instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            // Running one task at a time lets each evaluated script be read before a later task
            // overwrites getLastEvaluatedJavascript.
            looper.runOneTask();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // The last evaluated script stays in place across tasks that evaluate nothing, so a
            // repeat of the previous entry is not added again.
            if (js != null && (seen.isEmpty() || !js.equals(seen.get(seen.size() - 1)))) {
                seen.add(js);
            }
        }
        return seen;
    }

    private static int quota() {
        return (int) ScreenAdQuota.refreshCurrentAmount();
    }

    @Test
    public void a_taskPageShowsTheBannerAndAScreenAdOnReturn() throws Exception {
        // The banner is put in only while the page is on screen, so the wait has to keep the
        // WebView sized.
        awaitOnScreen(() -> container(R.id.banner_container).getChildCount() == 1);

        // Back from another page: one screen ad.
        int before = quota();
        // Marks the next return as coming back from another browser page, the case that triggers a
        // screen ad.
        AdSessionManager.INSTANCE.setFromSubBrowser(true);
        controller.pause().stop();
        awaitOnScreen(() -> true); // the stopped page counts as hidden
        controller.restart().start().resume();
        // Exactly one ad is spent on return: with the quota at 3, it must read 2.
        awaitOnScreen(() -> quota() == before - 1);
    }

    @Test
    public void b_pageShowsScreenAdWithinItsChecks() throws Exception {
        int before = quota();
        // A successful show spends one unit of quota; the reply text is the failure message.
        assertTrue(call("luckycatShowScreenAd", "{}"), quota() == before - 1);

        // Each refusal has its own code: switch off -1, no slot -2, quota checks -3. The -3
        // message tells a missed probability roll ("not hit") from an exhausted total ("amount is
        // full").
        setSetting(null, "is_show_screen_ad", false);
        assertTrue(call("luckycatShowScreenAd", "{}").contains("\"code\":-1"));
        restoreSettings();

        RitConfig.INSTANCE.clearRitMap();
        String noRit = call("luckycatShowScreenAd", "{}");
        assertTrue(noRit, noRit.contains("\"code\":-2"));
        // Puts the slot map back from the received settings, since clearRitMap emptied it for
        // every later call.
        RitConfig.INSTANCE.saveRitMap(served);

        ScreenAdQuota.updateFromAdParams(new JSONObject("{\"ad_params\":{\"screen_show_probability\":0,\"screen_total_amount\":3}}"));
        assertTrue(call("luckycatShowScreenAd", "{}").contains("\"code\":-3,\"data\":{},\"message\":\"not hit\""));
        ScreenAdQuota.updateFromAdParams(new JSONObject("{\"ad_params\":{\"screen_show_probability\":100,\"screen_total_amount\":0}}"));
        assertTrue(call("luckycatShowScreenAd", "{}").contains("\"code\":-3,\"data\":{},\"message\":\"amount is full\""));
        // Restores the ad params from served, undoing the probability 0 and total 0 set just
        // above.
        ScreenAdQuota.updateFromAdParams(served);
    }

    @Test
    public void pagePlaysARewardVideoAndHearsEachStatus() throws Exception {
        // post instead of call: the reply to "rv" arrives as one of several scripts, mixed with
        // the status events.
        WebPage.post(webView, "luckycatShowRewardVideoAd", "{\"data\":{\"ad_rit\":\"910001\",\"task_key\":\"t\"}}", "rv");
        List<String> codes = new ArrayList<>();
        String reply = null;
        // Collecting stops at the script that carries status 7. Everything evaluated before it is
        // sorted into the reply to "rv" or a status event.
        for (String js : scriptsUntil("\"result_code\":7")) {
            if (js.contains("\"callback_id\":\"rv\"")) {
                reply = js;
            } else if (js.contains("rewardAdVideoStatusChange")) {
                // The event's JSON is the argument of the evaluated function call, taken between
                // the first '(' and the last ')'.
                JSONObject data = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("data");
                // The task key is appended only when extra is present. The expected "2t" shows
                // that only status 2 carries extra, with task_key "t" from the request.
                codes.add(data.getInt("result_code") + (data.has("extra") ? data.getJSONObject("extra").getString("task_key") : ""));
            }
        }
        assertTrue(reply, reply.contains("\"is_new_version\":true"));
        assertEquals(List.of("1", "3", "5", "2t", "7"), codes);

        // No slot: refused at once.
        assertTrue(call("luckycatShowRewardVideoAd", "{\"data\":{\"ad_rit\":\"\"}}").contains("\"code\":3"));
    }

    @Test
    public void pageReportsTheCpmOfItsOwnAd() throws Exception {
        // One-element and two-element arrays let the anonymous listener write results the test
        // reads: got[0] is the cpm, got[1] an error code.
        int[] got = new int[2];
        JSONObject[] extra = new JSONObject[1];
        LuckyCatSdk.getInstance().registerCpmListener(new ICpmCallback() {
            public void onCpmGet(int cpm, JSONObject bizExtra) { got[0] = cpm; extra[0] = bizExtra; }
            public void onError(int code, String msg) { got[1] = code; }
        });
        // The cpm as the server ciphers it: a first video of the day is worth 1500.
        String cpm = new OtherUser().post("callback/excitation",
                new JSONObject().put("task_key", "cpm_custom_task_excitation")).getString("return_value");
        // biz_extra is sent as a JSON string inside the JSON and reaches the listener parsed, so
        // getString("slot") gives "s1".
        call("luckycatNotifyCpm", "{\"data\":{\"result\":1,\"cpm\":\"" + cpm + "\",\"biz_extra\":\"{\\\"slot\\\":\\\"s1\\\"}\"}}");
        assertEquals(1500, got[0]);
        assertEquals("s1", extra[0].getString("slot"));
        // Text that the package key does not decipher is no cpm.
        call("luckycatNotifyCpm", "{\"data\":{\"result\":1,\"cpm\":\"00ff\"}}");
        // The listener's onError gets 90002 for cpm text that can't be deciphered.
        assertEquals(90002, got[1]);
        // Unregistering keeps this listener from catching cpm reports in later tests.
        LuckyCatSdk.getInstance().unregisterCpmListener();
    }

    @Test
    public void pageLoadsRewardVideoAhead() throws Exception {
        // The first load of a slot misses the cache and the second load of the same slot hits it.
        assertTrue(call("luckycatLoadRewardVideoAd", "{\"data\":{\"ad_rit\":\"910002\"}}").contains("\"hit_cache\":false"));
        assertTrue(call("luckycatLoadRewardVideoAd", "{\"data\":{\"ad_rit\":\"910002\"}}").contains("\"hit_cache\":true"));
        setSetting("excitation_ad_preload_config", "enable", false);
        // With preload off, a slot that was never loaded (910003) is refused with -1, so no cache
        // hit can hide the switch.
        assertTrue(call("luckycatLoadRewardVideoAd", "{\"data\":{\"ad_rit\":\"910003\"}}").contains("\"code\":-1"));
        restoreSettings();
    }

    @Test
    public void pagePreloadsAndPlacesExpressAds() throws Exception {
        // The sign-in express ad is loaded ahead half a second after the settings come (as they
        // came at start; Robolectric drops a test's pending messages when it ends).
        AdPreloadManager.INSTANCE.preloadExpressAdDelayed(served, 500L);
        // Advancing the main looper one second runs the 500 ms delayed preload of slot 900007.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String express = "{\"data\":{\"ad_rit\":\"%s\",\"express_ad_width\":300,\"ad_type\":\"express_ad\"}}";
        String signIn = call("luckycatPreloadAd", String.format(express, "900007"));
        assertTrue(signIn, signIn.contains("\"hit_cache\":true"));
        // A slot that was never preloaded reports hit_cache false on its first preload.
        assertTrue(call("luckycatPreloadAd", String.format(express, "910004")).contains("\"hit_cache\":false"));
        setSetting("express_ad_preload_config", "enable", false);
        // With express preload off, the reply is code 1, unlike the reward video preload above,
        // which gives -1.
        assertTrue(call("luckycatPreloadAd", String.format(express, "910005")).contains("\"code\":1"));
        restoreSettings();

        ViewGroup ads = container(R.id.ad_container);
        // 910004 was preloaded above, so the show reports hit_cache true and adds one view to the
        // ad container; destroy by view_id removes it.
        String show = call("luckycatNativeView", "{\"action\":\"show\",\"view_id\":\"v1\",\"ad_rit\":\"910004\","
                + "\"bounds\":{\"width\":300,\"height\":100,\"x\":0,\"y\":0},\"corners\":[4,4,4,4]}");
        assertTrue(show, show.contains("\"code\":1") && show.contains("\"hit_cache\":true"));
        assertEquals(1, ads.getChildCount());
        assertTrue(call("luckycatNativeView", "{\"action\":\"destroy\",\"view_id\":\"v1\"}").contains("\"code\":1"));
        assertEquals(0, ads.getChildCount());

        // An ad kept over an hour isn't shown: a new one is loaded for the page.
        call("luckycatPreloadAd", String.format(express, "910007"));
        // 61 minutes takes the cached ad for 910007 past the one-hour limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        // Clearing the log leaves only this show's entries for the check below.
        ShadowLog.clear();
        call("luckycatNativeView", "{\"action\":\"show\",\"view_id\":\"v3\",\"ad_rit\":\"910007\","
                + "\"bounds\":{\"width\":300,\"height\":100,\"x\":0,\"y\":0}}");
        // The load event for 910007 with hit_cache false and is_preload false is what shows the
        // stale ad was replaced by a fresh load.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("pangrowth_luckycat_express_ad_load")
                && log.msg.contains("910007") && log.msg.contains("\"hit_cache\":false") && log.msg.contains("\"is_preload\":false")));
        assertTrue(call("luckycatNativeView", "{\"action\":\"destroy\",\"view_id\":\"v3\"}").contains("\"code\":1"));
    }

    /** A show needs its bounds; without corners the ad is drawn with square ones. */
    @Test
    public void pageNativeViewNeedsBoundsNotCorners() throws Exception {
        // A show without bounds fails with "Absent necessary data."
        String noBounds = call("luckycatNativeView", "{\"action\":\"show\",\"view_id\":\"v2\",\"ad_rit\":\"910006\"}");
        assertTrue(noBounds, noBounds.contains("Absent necessary data."));
        String noCorners = call("luckycatNativeView", "{\"action\":\"show\",\"view_id\":\"v2\",\"ad_rit\":\"910006\","
                + "\"bounds\":{\"width\":300,\"height\":100,\"x\":0,\"y\":0}}");
        assertTrue(noCorners, noCorners.contains("\"code\":1") && noCorners.contains("\"status\":1"));
        // Missing corners are no error: the ad is still placed in the container and status 1 is
        // reported.
        assertEquals(1, container(R.id.ad_container).getChildCount());
        assertTrue(call("luckycatNativeView", "{\"action\":\"destroy\",\"view_id\":\"v2\"}").contains("\"code\":1"));
    }
}
