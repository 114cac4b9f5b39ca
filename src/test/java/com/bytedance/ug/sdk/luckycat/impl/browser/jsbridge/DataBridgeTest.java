/*
 * Runs bridge methods on `BridgePage` pages and checks their JSON replies. Success means code 1
 * with a data object, checked by `ok`; a refusal has a given code and message, checked by `fails`.
 * The tests cover network and app-info data, event publish and subscribe across two pages, reward,
 * sec and cpm reports reaching listeners on the `LuckyCatSdk` singleton, and the share chooser.
 * The task-reward and cpm listeners live on a process-wide instance, so they are removed in
 * `finally`. `BridgePage.Recorder` is installed as a Robolectric shadow through `@Config`.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.bytedance.ug.sdk.luckycat.api.callback.ICpmCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskRewardListener;
import com.tt.ug.luckycat.game.LuckyCatSdk;
import com.tt.ug.luckycat.game.SecCallbackHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.BridgePage;
import testsupport.TestSdk;

/** Data, events and reports, and share methods, called as the SDK's pages call them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class DataBridgeTest {

    /**
     * Puts the whole reply into the failure message for diagnosis. `getJSONObject` throws when
     * "data" is absent, so a success reply without a data object also fails.
     */
    private static JSONObject ok(JSONObject reply) throws Exception {
        assertEquals(reply.toString(), 1, reply.getInt("code"));
        return reply.getJSONObject("data");
    }

    /**
     * Both the code and the exact message text must match; refusals may still carry a data object,
     * which callers inspect separately.
     */
    private static void fails(JSONObject reply, int code, String message) throws Exception {
        assertEquals(reply.toString(), code, reply.getInt("code"));
        assertEquals(message, reply.getString("message"));
    }

    @Test
    public void dataComesFromTheServerAndTheDevice() throws Exception {
        BridgePage page = BridgePage.taskTab();
        // The bridge wraps the HTTP status as `error_code` (200 here) and the server's own body
        // under `res_data`, whose `err_no` 0 and `gold` field are checked below.
        JSONObject net = ok(page.call("luckycatRequestNetwork", "{data: {method: 'get', url: '"
                + TestSdk.server().getBaseUrl() + "/luckycat/open/v1/wallet/inner/info'}}"));
        assertEquals(200, net.getInt("error_code"));
        assertEquals(0, net.getJSONObject("res_data").getInt("err_no"));
        assertTrue(net.getJSONObject("res_data").getJSONObject("data").has("gold"));

        JSONObject common = ok(page.call("luckycatAppCommonParams", "{}"));
        assertEquals("3.0.0", common.getString("luckycat_version_name"));
        // `page_status` and `pangrowth_webview_common_params` arrive as JSON strings inside the
        // reply and must be parsed a second time.
        assertTrue(new JSONObject(common.getString("page_status")).getBoolean("page_is_attach"));
        assertEquals("3.0.0", new JSONObject(common.getString("pangrowth_webview_common_params"))
                .getString("luckycat_version_name"));

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionName = "2.1";
        game.setLongVersionCode(21);
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Registering the package with Robolectric's package manager makes "com.example.game"
        // installed, while "com.example.none" stays unknown.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        String pkgs = "{pkg_list: ['com.example.game', 'com.example.none']}";
        JSONObject info = ok(page.call("luckycatCheckAppsInfo", pkgs)).getJSONObject("apps_info");
        assertEquals("2.1", info.getJSONObject("com.example.game").getString("version_name"));
        // Set through `setLongVersionCode(21)` above and read back as a long.
        assertEquals(21, info.getJSONObject("com.example.game").getLong("version_code"));
        assertEquals(1, info.getJSONObject("com.example.game").getInt("is_install"));
        assertEquals(0, info.getJSONObject("com.example.none").getInt("is_install"));
        // Same package list as for `luckycatCheckAppsInfo`, but the answer is a flat 1 or 0 per
        // package instead of a detail object.
        JSONObject installed = ok(page.call("luckycatCheckAppsInstalled", pkgs)).getJSONObject("apps_installed");
        assertEquals(1, installed.getInt("com.example.game"));
        assertEquals(0, installed.getInt("com.example.none"));
    }

    @Test
    public void dataMethodsRefuseMissingInput() throws Exception {
        BridgePage page = BridgePage.taskTab();
        fails(page.call("luckycatRequestNetwork", "{}"), 0, "data empty");
        // A well-formed request to a non-HTTP URL gets "request failed" rather than "data empty",
        // and carries `error_code` 90004 in its data.
        JSONObject notHttp = page.call("luckycatRequestNetwork", "{data: {method: 'get', url: 'ftp://x/y'}}");
        fails(notHttp, 0, "request failed");
        assertEquals(90004, notHttp.getJSONObject("data").getInt("error_code"));
        fails(page.call("luckycatCheckAppsInfo", "{}"), 0, "pkg_list is empty");
        fails(page.call("luckycatCheckAppsInstalled", "{}"), 0, "pkg_list is empty");
        // Outside debug the identifiers are not given to pages.
        fails(page.call("luckycatGetDebugInfos", "{}"), 0, "failed");
        // A page of another host may not send requests through the app.
        page.webView.loadUrl("https://example.org/");
        fails(page.call("luckycatRequestNetwork", "{data: {method: 'get', url: '"
                + TestSdk.server().getBaseUrl() + "/luckycat/open/v1/wallet/inner/info'}}"), 0, "page not trusted");
    }

    @Test
    public void eventsAndReportsReachTheirListeners() throws Exception {
        BridgePage tab = BridgePage.taskTab();
        // Subscribing on one page and publishing from another shows that events cross between
        // pages.
        BridgePage other = BridgePage.browser();
        ok(tab.call("x.subscribeEvent", "{eventName: 'task_done'}"));
        ok(other.call("x.publishEvent", "{eventName: 'task_done', params: {n: 1}}"));
        // Delivery is awaited rather than asserted at once.
        TestSdk.await(() -> !tab.events("task_done").isEmpty());
        assertEquals(1, tab.events("task_done").get(0).getInt("n"));
        ok(tab.call("x.unsubscribeEvent", "{eventName: 'task_done'}"));
        ok(other.call("x.publishEvent", "{eventName: 'task_done', params: {n: 2}}"));
        // After unsubscribing, the second publish (n 2) must not be recorded, so the list still
        // holds only the first event.
        assertEquals(1, tab.events("task_done").size());

        List<String> heard = new ArrayList<>();
        // All callbacks append to one list, so a single assertion checks both content and order.
        // Task key plus amount turns 'k' and 5 into "k5"; cpm errors give message plus code, so
        // "no fill" and '8' become "no fill8".
        ITaskRewardListener rewards = reward -> heard.add(reward.getTaskKey() + reward.getRewardAmount());
        LuckyCatSdk.getInstance().addTaskRewardListener(rewards);
        // The sec callback receives the scene string itself, "withdraw" below.
        SecCallbackHolder.INSTANCE.setSecCallback(heard::add);
        LuckyCatSdk.getInstance().registerCpmListener(new ICpmCallback() {
            @Override
            public void onCpmGet(int cpm, JSONObject bizExtra) {
                heard.add("cpm" + cpm);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                heard.add(errMsg + errCode);
            }
        });
        try {
            // Both the `custom_task_reward` broadcast and `luckycatCustomTaskRewardCallback` reach
            // the same task-reward listener.
            ok(tab.call("broadcast", "{eventName: 'custom_task_reward', data: {task_key: 'k', reward_type: 'gold', reward_amount: 5}}"));
            ok(tab.call("luckycatCustomTaskRewardCallback", "{data: {task_key: 'j', reward_type: 'gold', reward_amount: 6}}"));
            ok(tab.call("luckycatSecReport", "{scene: 'withdraw'}"));
            // Result 0 with an error object is expected to reach `onError`, with the code taken
            // from the string '8'.
            ok(tab.call("luckycatNotifyCpm", "{data: {result: 0, error: {error_code: '8', error_msg: 'no fill'}}}"));
            // `luckycatSendLogV3` and `luckycatActivate` add nothing to `heard`; only their
            // success replies are checked.
            ok(tab.call("luckycatSendLogV3", "{event_name: 'page_click', params: {a: 1}}"));
            ok(tab.call("luckycatActivate", "{scene: 'task', status: 1}"));
            assertEquals(Arrays.asList("k5", "j6", "withdraw", "no fill8"), heard);
        } finally {
            LuckyCatSdk.getInstance().removeTaskRewardListener(rewards);
            LuckyCatSdk.getInstance().unregisterCpmListener();
        }
    }

    @Test
    public void eventsAndReportsRefuseMissingInput() throws Exception {
        BridgePage page = BridgePage.taskTab();
        fails(page.call("x.publishEvent", "{}"), 0, "eventName is empty");
        fails(page.call("luckycatSecReport", "{}"), 0, "scene is empty");
        JSONObject cpm = page.call("luckycatNotifyCpm", "{}");
        // `luckycatNotifyCpm` refuses with code 2 rather than 0, and its data carries `error_code`
        // 90031.
        fails(cpm, 2, "data empty");
        assertEquals(90031, cpm.getJSONObject("data").getInt("error_code"));
    }

    @Test
    public void shareGoesToTheShareSheet() throws Exception {
        BridgePage page = BridgePage.taskTab();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Empties the application's started-activity queue so the next intent read is the one the
        // share call starts.
        while (app.getNextStartedActivity() != null) {
            // earlier tests' activities
        }
        ok(page.call("luckycatDirectShare", "{data: {title: 'Gold', desc: 'Join', url: 'https://example.org/i'}}"));
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Title, description and URL are joined by newlines in that order into the wrapped
        // intent's text.
        assertEquals("Gold\nJoin\nhttps://example.org/i", send.getStringExtra(Intent.EXTRA_TEXT));
        // A share without a data object is refused after the successful one above.
        fails(page.call("luckycatDirectShare", "{}"), 0, "data is empty");
    }
}
