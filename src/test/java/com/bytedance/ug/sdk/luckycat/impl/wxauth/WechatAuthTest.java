/*
 * Exercises WeChat and Alipay sign-in through the bridge, with the WeChat app's replies played by
 * Device.wechatAnswersAuth. Every test starts with a new signed-in user, WeChat installed, no
 * started activities and an empty token store, and then opens a browser page. Methods that wait
 * for WeChat are posted and read with reply after the answer is sent; the others are called
 * directly. The token store keeps the access token between calls, and the main looper's clock
 * decides whether it is reused or refreshed.
 */
package com.bytedance.ug.sdk.luckycat.impl.wxauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tt.ug.luckycat.game.WxAuthHelper;
import com.tt.ug.luckycat.game.WxTokenStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.BridgePage;
import testsupport.Device;
import testsupport.TestSdk;

/** WeChat sign-in for pages: authWechatPay, isWechatPaySupport, luckycatAuthWX, luckycatAuthAlipay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class WechatAuthTest {
    /**
     * The application that the token store and WXAuth are obtained for.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BridgePage page;

    @Before
    public void wechatInstalled() throws Exception {
        TestSdk.start();
        Device.signInNewUser();
        Device.clearStarted();
        Device.wechatInstalled(true);
        // An empty store makes the first authWechatPay go through authorisation rather than return
        // a token kept by an earlier test.
        WxTokenStore.getInstance(app).clear();
        page = BridgePage.browser();
    }

    @Test
    public void pageGetsAWechatTokenByAuthorisationThenFromTheStoreThenRefreshed() throws Exception {
        String id = page.post("authWechatPay", "{}");
        // A fresh code on every run, so the token issued for it cannot match one left from another
        // run.
        Device.wechatAnswersAuth(0, "code-" + System.nanoTime());
        JSONObject authorised = page.reply(id);
        assertEquals(1, authorised.getInt("code"));
        String token = authorised.getJSONObject("data").getString("accessToken");
        assertFalse(authorised.getJSONObject("data").getString("openId").isEmpty());

        // One minute later the stored token is still returned, without asking WeChat again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(token, page.call("authWechatPay", "{}").getJSONObject("data").getString("accessToken"));

        // After 91 more minutes, 92 in all, the call answers with a new token without a new
        // authorisation, and the store now holds that token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(91));
        JSONObject refreshed = page.call("authWechatPay", "{}");
        assertEquals(1, refreshed.getInt("code"));
        assertNotEquals(token, refreshed.getJSONObject("data").getString("accessToken"));
        assertEquals(refreshed.getJSONObject("data").getString("accessToken"), WxTokenStore.getInstance(app).getAccessToken());
    }

    @Test
    public void withoutWechatOrAlipayOrConsentThePageGetsFailures() throws Exception {
        Device.wechatInstalled(false);
        // With WeChat missing, authWechatPay fails at once with code 0, and both auth methods
        // answer error_code 90021.
        assertEquals(0, page.call("authWechatPay", "{}").getInt("code"));
        JSONObject wx = page.call("luckycatAuthWX", "{}");
        assertEquals(90021, wx.getJSONObject("data").getInt("error_code"));
        JSONObject alipay = page.call("luckycatAuthAlipay", "{\"auth_info\":\"scene\"}");
        assertEquals(90021, alipay.getJSONObject("data").getInt("error_code"));
        assertEquals("alipay_not_install", alipay.getJSONObject("data").getString("error_msg"));

        Device.wechatInstalled(true);
        String id = page.post("authWechatPay", "{}");
        // A refusal with no code ends the posted call with code -999.
        Device.wechatAnswersAuth(-2, null);
        assertEquals(-999, page.reply(id).getInt("code"));
    }

    @Test
    public void pageAuthorisesWithAlipay() throws Exception {
        PackageInfo info = new PackageInfo();
        // Installing a package with this name is what makes Alipay count as installed.
        info.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(info);
        JSONObject reply = page.call("luckycatAuthAlipay", "{\"auth_info\":\"apiname=com.alipay.account.auth&app_id=2021000000000001&scope=kuaijie\"}");
        assertEquals(1, reply.getInt("code"));
        assertEquals("9000", reply.getJSONObject("data").getString("resultStatus"));
        String result = reply.getJSONObject("data").getString("result");
        // The result must echo the app_id from auth_info and carry an auth_code made of word
        // characters.
        assertTrue(result, result.contains("app_id=2021000000000001") && result.matches(".*auth_code=\\w+.*"));
    }

    @Test
    public void anAuthorisationAskedAgainFromARefusalGetsTheNextAnswer() throws Exception {
        List<String> answers = new ArrayList<>();
        // The failure callback asks again from inside itself. The second request must get the next
        // answer, so the list ends refused then token, with no answer lost or given twice.
        WxAuthHelper.INSTANCE.requestAuth(new WxAuthHelper.TokenCallback() {
            @Override
            public void onTokenSuccess(WXTokenData data) {
                answers.add("token");
            }

            @Override
            public void onTokenFailure(int errCode, String errMsg) {
                answers.add("refused");
                WxAuthHelper.INSTANCE.requestAuth(this);
            }
        });
        Device.wechatAnswersAuth(-2, null);
        Device.wechatAnswersAuth(0, "code-" + System.nanoTime());
        TestSdk.await(() -> answers.contains("token"));
        assertEquals(Arrays.asList("refused", "token"), answers);
    }

    @Test
    public void pageSignsInWithWechat() throws Exception {
        JSONObject support = page.call("isWechatPaySupport", "{}");
        assertTrue(support.getJSONObject("data").getBoolean("isSupport"));

        String id = page.post("luckycatAuthWX", "{}");
        Device.wechatAnswersAuth(0, "code-wx");
        JSONObject signedIn = page.reply(id);
        assertEquals(1, signedIn.getInt("code"));
        // luckycatAuthWX returns the code WeChat answered, unchanged, rather than a token.
        assertEquals("code-wx", signedIn.getJSONObject("data").getString("authCode"));
    }

    @Test
    public void wechatEntryClosesOnAnIntentNotFromWechatOrWithoutAnAppId() {
        // An empty intent does not come from WeChat, so the entry activity finishes itself during
        // setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());
        WXAuth wxAuth = WXAuth.getInstance(app);
        IWXAPI api = wxAuth.getApi();
        // With no api set the entry also finishes; WXAuth is one shared instance, so the api is
        // put back in finally.
        wxAuth.setApi(null);
        try {
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());
        } finally {
            wxAuth.setApi(api);
        }
    }
}
