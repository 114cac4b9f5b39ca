/*
 * Tests both directions of CommonManager. requestCommon posts a host report to the test server and
 * answers with the server's data. A luckycatCommonCall from a bridge page reaches the listener the
 * host registered. BridgePage.Recorder is installed as a Robolectric shadow for the page calls
 * that BridgePage makes.
 */
package com.bytedance.ug.sdk.luckycat.api.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestCommonCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import testsupport.BridgePage;
import testsupport.Reply;
import testsupport.TestSdk;

/** The common channel: the host's reports to report/common, and what pages send with luckycatCommonCall. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class CommonManagerTest {

    @Test
    public void requestCommonPostsTheReportAndAnswersTheServersData() throws Exception {
        TestSdk.start();
        JSONObject data = new JSONObject().put("channel", "wechat");
        JSONObject first = Reply.of(IRequestCommonCallback.class, cb -> CommonManager.INSTANCE.requestCommon("share", data, cb)).ok().arg(0);
        JSONObject second = Reply.of(IRequestCommonCallback.class, cb -> CommonManager.INSTANCE.requestCommon("share", data, cb)).ok().arg(0);
        assertEquals("share", second.getString("type"));
        // Comparing two replies, instead of checking a fixed number, keeps the check true however
        // many share reports earlier tests made.
        assertEquals(first.getInt("report_count") + 1, second.getInt("report_count"));

        // The server's refusal (no type) reaches onError with its err_no.
        Reply refused = Reply.of(IRequestCommonCallback.class, cb -> CommonManager.INSTANCE.requestCommon("", data, cb));
        // The empty type is still sent. The server's error code comes back as the first argument
        // of onError.
        assertEquals("onError", refused.method);
        assertEquals(10001, refused.args[0]);
    }

    @Test
    public void pageCommonCallsReachTheRegisteredListener() throws Exception {
        BridgePage page = BridgePage.taskTab();
        List<String> calls = new ArrayList<>();
        // The data prints as compact JSON, and the expected string below relies on that.
        CommonManager.INSTANCE.registerCommonListener((type, data) -> calls.add(type + " " + data));
        // The page argument is a JS object literal. Code 1 means the call was accepted and passed
        // to the listener.
        assertEquals(1, page.call("luckycatCommonCall", "{type: 'share', data: {channel: 'wechat'}}").getInt("code"));
        assertEquals(List.of("share {\"channel\":\"wechat\"}"), calls);

        // Without data the page hears a failure and the listener nothing.
        JSONObject failed = page.call("luckycatCommonCall", "{type: 'share'}");
        assertNotEquals(1, failed.getInt("code"));
        assertEquals(90031, failed.getJSONObject("data").getInt("error_code"));
        CommonManager.INSTANCE.unregisterCommonListener();
        // After unregistering, even a valid call no longer reaches the listener, so the list still
        // holds only the first call.
        page.call("luckycatCommonCall", "{type: 'share', data: {}}");
        assertEquals(1, calls.size());
    }
}
