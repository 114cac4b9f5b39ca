/*
 * Starts the SDK against the test server and checks the public entry points of LuckyCatToBSDK. The
 * cases cover an init that completes and then takes device and install ids, an init that fails and
 * is logged with its exception passed on unchanged, a sleep state that follows sign-in, a new-user
 * flag that reaches page URLs, and which schemes count as the SDK's own. Every test calls
 * TestSdk.start() first. The state sits in shared singletons, so a case that changes a field puts
 * it back before it ends.
 */
package com.bytedance.ug.product.luckycat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginType;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfig;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.tt.ug.luckycat.game.FeatureSwitch;
import com.tt.ug.luckycat.game.LuckyCatToBManager;
import com.tt.ug.luckycat.game.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.Reply;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void initRunsToItsEnd() throws Exception {
        TestSdk.start();
        // The check runs right after start() with no waiting, so the ready flag must already be
        // set when start() returns.
        assertTrue(LuckyCatToBManager.getInstance().ready);
        // The init/reward settings arrive from the server (widget/kvs: FirstRunTest).
        TestSdk.await(() -> FeatureSwitch.INSTANCE.getRawData() != null);
        // The first argument is stored as the device id and the second as the install id, which
        // the two checks below pin down.
        LuckyCatToBSDK.onConfigUpdate("dev-1", "iid-1");
        assertEquals("iid-1", LuckyCatToBConfigManager.getInstance().getInstallId());
        assertEquals("dev-1", LuckyCatToBConfigManager.getInstance().getDeviceId());
    }

    @Test
    public void failedInitIsReportedAndRethrown() throws Exception {
        TestSdk.start();
        LuckyCatToBManager manager = LuckyCatToBManager.getInstance();
        // The failing init below can leave the manager's application field changed. It is saved
        // here and put back in finally for the tests that follow in the same JVM.
        Application application = manager.application;
        // Clearing the logs lets the check at the end see only what this init wrote.
        ShadowLog.clear();
        try {
            LuckyCatToBSDK.init(null, new LuckyCatToBConfig.Builder().setServerBaseUrl(TestSdk.server().getBaseUrl()).build());
            fail("init without an application went through");
        } catch (NullPointerException expected) {
            // rethrown as it came
        } finally {
            manager.application = application;
        }
        // The error is found by a substring in any log message, whatever its tag or level.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("luckycat_sdk_init_error")));
    }

    @Test
    public void asleepUntilSignedInThenLoginWakesIt() throws Exception {
        TestSdk.start();
        // Sleep is compared with the inverse of the stored login state. The check holds whether or
        // not an earlier step left a user signed in.
        assertEquals(!LuckyCatToBConfigManager.getInstance().isLogin(), LuckyCatToBSDK.isLuckyCatSleep());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reply.of gives login a callback and records which of its methods was called. A WeChat
        // login is expected to end in loginSuccess and wake the SDK.
        Reply login = Reply.of(ILoginCallback.class, cb -> LuckyCatToBSDK.login(activity, LoginType.WECHAT, cb));
        assertEquals("loginSuccess", login.method);
        assertFalse(LuckyCatToBSDK.isLuckyCatSleep());
        assertTrue(LuckyCatToBSDK.isLuckyCatWake());
    }

    @Test
    public void newUserFlagGoesOnThePages() throws Exception {
        TestSdk.start();
        LuckyCatToBSDK.onAccountRefreshIsNewUser(true);
        // Each URL is built after the last onAccountRefreshIsNewUser call: true gives
        // is_new_user=1 and false gives 0.
        assertTrue(UrlUtils.appendLuckyCatCommonParams("https://h/p").contains("is_new_user=1"));
        LuckyCatToBSDK.onAccountRefreshIsNewUser(false);
        assertTrue(UrlUtils.appendLuckyCatCommonParams("https://h/p").contains("is_new_user=0"));
    }

    @Test
    public void luckyCatSchemas() throws Exception {
        TestSdk.start();
        // The host decides the match. Polaris is accepted, webview is not, and an https URL with a
        // polaris host is not a match either.
        assertTrue(LuckyCatToBSDK.isLuckyCatSchema("sslocal://polaris?url=https%3A%2F%2Fh%2Fp"));
        assertFalse(LuckyCatToBSDK.isLuckyCatSchema("sslocal://webview?url=https%3A%2F%2Fh%2Fp"));
        assertFalse(LuckyCatToBSDK.isLuckyCatSchema("https://polaris/p"));
        // The host's app id goes with every request and names its own schemes.
        assertEquals(String.valueOf(TestSdk.APP_ID), LuckyCatToBConfigManager.getInstance().getCommonParams().get("aid"));
        // The snssdk scheme matches only with TestSdk.APP_ID in it. The same host under snssdk0 is
        // refused, which ties the scheme to the configured aid.
        assertTrue(LuckyCatToBSDK.isLuckyCatSchema("snssdk" + TestSdk.APP_ID + "://polaris?url=https%3A%2F%2Fh%2Fp"));
        assertFalse(LuckyCatToBSDK.isLuckyCatSchema("snssdk0://polaris?url=https%3A%2F%2Fh%2Fp"));
    }
}
