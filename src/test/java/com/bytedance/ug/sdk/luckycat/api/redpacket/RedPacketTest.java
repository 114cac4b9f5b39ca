/*
 * Exercises the red packet flow end to end against the test server. It covers offering and showing
 * the packet from the host or from a page, opening it, the result screen and its button, and
 * withdrawing the cash to WeChat, including the automatic withdraw after a claim. Each test signs
 * in a new user, resets the recorded activity starts, marks WeChat as installed, drops stored
 * WeChat tokens and ends any flow still running, so RedManager's single running flow starts clean.
 * Screens are reached through Device.screen, and server behaviour is switched through
 * ServerSettings and ErrorPage. Each flow's outcome is read from the EndStatus values the host
 * callback collects.
 */
package com.bytedance.ug.sdk.luckycat.api.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.product.depend.account.impl.AccountServiceImpl;
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDialogActivity;
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDoneDialogActivity;
import com.bytedance.ug.sdk.luckycat.impl.withdraw.view.WithDrawResultDialogActivity;
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth;
import com.tt.ug.luckycat.game.CommonDoneModel;
import com.tt.ug.luckycat.game.PrivacyDialog;
import com.tt.ug.luckycat.game.PrivacyManager;
import com.tt.ug.luckycat.game.RedPopupModel;
import com.tt.ug.luckycat.game.WithdrawManager;
import com.tt.ug.luckycat.game.WithdrawManager.WithdrawResult;
import com.tt.ug.luckycat.game.WxTokenStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.BridgePage;
import testsupport.Device;
import testsupport.ErrorPage;
import testsupport.ServerSettings;
import testsupport.TestSdk;

/** The red packet (host and page), its withdraw to WeChat, and the auto-withdraw. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class RedPacketTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by signInNewUser, and replaced when a withdraw signs in a user of its own. The WeChat
     * auth code and the server-side claim both carry it.
     */
    private long userId;

    /** The host's callback: every end it hears. */
    static class Ends implements IRedCallback {
        /**
         * Every onEnd is recorded in order, so a test can assert that a flow ended exactly once
         * and with which status.
         */
        final List<EndStatus> ends = new ArrayList<>();

        public void onShow(DialogType type) { }
        public void onDismiss(DialogType type) { }
        public void onCloseClick(DialogType type) { }
        public void onOpenClick() { }
        public void onClick(DialogType type, String action) { }
        public void onEnd(EndStatus status) { ends.add(status); }
    }

    @Before
    public void newUser() throws Exception {
        TestSdk.start();
        userId = Device.signInNewUser();
        Device.clearStarted();
        Device.wechatInstalled(true);
        // Tokens left by an earlier test would skip the WeChat auth step that the withdraw tests
        // answer.
        WxTokenStore.getInstance(app).clear();
        // A flow an earlier failed test left running.
        RedManager.INSTANCE.onEnd(EndStatus.STATUS_UNKNOWN);
    }

    @Test
    public void hostShowsTheRedPacketAndTheClaimedMoney() throws Exception {
        Ends host = new Ends();
        RedManager.INSTANCE.tryShowRedPacket(app, host, false);
        RedPacketDialogActivity red = Device.screen(RedPacketDialogActivity.class);
        // The offered amount reaches the dialog as the parcelable model extra; the test server
        // offers 3.
        assertEquals(3, ((RedPopupModel) red.getIntent().getParcelableExtra("model")).getAmount());

        open(red, false);
        RedPacketDoneDialogActivity done = Device.screen(RedPacketDoneDialogActivity.class);
        // The done screen shows the same 3 as text. Closing it ends the flow as a reward success
        // that the user cancelled.
        assertEquals("3", text(done, R.id.pangrowth_dialog_redpacket_done_money_text));
        assertEquals("立即提现", text(done, R.id.pangrowth_dialog_redpacket_done_btn));
        done.findViewById(R.id.pangrowth_dialog_redpacket_done_close).performClick();
        assertEquals(Collections.singletonList(EndStatus.STATUS_REWARD_SUCCESS_USER_CANCEL), host.ends);
    }

    @Test
    public void pageShowsTheRedPacketAndGetsItsEndStatus() throws Exception {
        BridgePage page = BridgePage.browser();
        // Robolectric's WebView measures 0x0: it gets the size a layout would, and the page sees
        // itself on screen at the next layout pass.
        page.webView.setRight(page.webView.getLeft() + 320);
        page.webView.setBottom(page.webView.getTop() + 400);
        page.webView.getViewTreeObserver().dispatchOnGlobalLayout();
        // post returns the call id without waiting. The answer is read only after the dialog
        // closes, and it carries the end status as a name string.
        String id = page.post("luckycatShowRedPacket", "{\"message_read_key\":\"\",\"force\":false,\"amount\":0}");
        RedPacketDialogActivity red = Device.screen(RedPacketDialogActivity.class);
        red.findViewById(R.id.pangrowth_close_btn).performClick();
        JSONObject reply = page.reply(id);
        assertEquals("STATUS_USER_CANCEL", reply.getJSONObject("data").getString("end_status"));
    }

    @Test
    public void aSecondCallWhileOneRunsEndsShowingAndAPacketNotOfferedEndsNotShow() throws Exception {
        Ends first = new Ends();
        Ends second = new Ends();
        RedManager.INSTANCE.tryShowRedPacket(app, first, false);
        RedPacketDialogActivity red = Device.screen(RedPacketDialogActivity.class);
        // A second request while the first dialog is up ends at once with STATUS_SHOWING and
        // leaves the first flow alone.
        RedManager.INSTANCE.tryShowRedPacket(app, second, false);
        assertEquals(Collections.singletonList(EndStatus.STATUS_SHOWING), second.ends);
        assertEquals(Collections.emptyList(), first.ends);

        red.findViewById(R.id.pangrowth_close_btn).performClick();
        assertEquals(Collections.singletonList(EndStatus.STATUS_USER_CANCEL), first.ends);
        // Shown once: the server offers it no more.
        Ends third = new Ends();
        // The third request depends on the server's answer, which is why there is an await before
        // the NOT_SHOW check.
        RedManager.INSTANCE.tryShowRedPacket(app, third, false);
        TestSdk.await(() -> !third.ends.isEmpty());
        assertEquals(Collections.singletonList(EndStatus.STATUS_NOT_SHOW), third.ends);
    }

    @Test
    public void answersThatAreNotJsonEndTheFlow() throws Exception {
        // A proxy's page for the offer: nothing to show.
        Ends offer = new Ends();
        // ErrorPage.during makes the server answer with a non-JSON page only while the block runs,
        // so the await has to sit inside it.
        ErrorPage.during(() -> {
            RedManager.INSTANCE.tryShowRedPacket(app, offer, false);
            TestSdk.await(() -> !offer.ends.isEmpty());
        });
        assertEquals(Collections.singletonList(EndStatus.STATUS_NOT_SHOW), offer.ends);
        // And for the claim: the reward failed.
        Ends claim = new Ends();
        // Outside ErrorPage the offer succeeds. Only the claim made by open() gets the non-JSON
        // page, and it ends as REWARD_FAIL.
        RedManager.INSTANCE.tryShowRedPacket(app, claim, false);
        RedPacketDialogActivity red = Device.screen(RedPacketDialogActivity.class);
        ErrorPage.during(() -> {
            open(red, false);
            TestSdk.await(() -> !claim.ends.isEmpty());
        });
        assertEquals(Collections.singletonList(EndStatus.STATUS_REWARD_FAIL), claim.ends);
    }

    @Test
    public void theResultButtonFollowsWhatTheClaimOffers() throws Exception {
        Ends host = new Ends();
        // A flow is started first so that the done screens built by hand below have a flow to end.
        RedManager.INSTANCE.tryShowRedpacketByJs("", host, true, 5);
        Device.screen(RedPacketDialogActivity.class);
        // done() builds the screen straight from a CommonDoneModel without a server claim. Of the
        // two models, the one with the true flag and a task key gets the video button text, and
        // the one with false and no key gets the plain button.
        RedPacketDoneDialogActivity video = done(new CommonDoneModel(0, "", "rmb", 300, true, 100, 900006, "redpack_excitation",
                "", "", "", "", "", "", "", "", 0, 0));
        assertEquals("看视频再领最高666金币", text(video, R.id.pangrowth_dialog_redpacket_done_btn));
        RedPacketDoneDialogActivity ok = done(new CommonDoneModel(0, "", "rmb", 300, false, 100, 0, "",
                "", "", "", "", "", "", "", "", 0, 0));
        assertEquals("好的", text(ok, R.id.pangrowth_dialog_redpacket_done_btn));
        // Pressing the plain button finishes the screen and ends the flow as a user cancel after
        // the reward.
        ok.findViewById(R.id.pangrowth_dialog_redpacket_done_btn).performClick();
        assertTrue(ok.isFinishing());
        assertEquals(Collections.singletonList(EndStatus.STATUS_REWARD_SUCCESS_USER_CANCEL), host.ends);
    }

    @Test
    public void withdrawFromTheResultGetsAWechatTokenAndShowsTheCash() throws Exception {
        Ends host = new Ends();
        RedManager.INSTANCE.tryShowRedPacket(app, host, false);
        open(Device.screen(RedPacketDialogActivity.class), false);
        RedPacketDoneDialogActivity done = Device.screen(RedPacketDoneDialogActivity.class);
        // The done button starts the withdraw. Privacy is agreed to if asked, then a WeChat auth
        // answer with code 0 and a per-user code completes it.
        done.findViewById(R.id.pangrowth_dialog_redpacket_done_btn).performClick();
        agreePrivacyIfAsked();
        Device.wechatAnswersAuth(0, "code-" + userId);

        WithDrawResultDialogActivity result = Device.screen(WithDrawResultDialogActivity.class);
        // The result screen gets the withdrawn amount as an int extra, 30 for this user, and the
        // done screen is finished behind it.
        assertEquals(30, result.getIntent().getIntExtra("amount", 0));
        assertTrue(done.isFinishing());
        result.findViewById(R.id.pangrowth_dialog_redpacket_done_close).performClick();
        assertEquals(Collections.singletonList(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_SUCCESS), host.ends);
    }

    @Test
    public void autoWithdrawAfterTheClaimWithdrawsTheCashAmount() throws Exception {
        Ends host = new Ends();
        RedManager.INSTANCE.tryShowRedPacket(app, host, false);
        RedPacketDialogActivity red = Device.screen(RedPacketDialogActivity.class);
        // Auto-withdraw is switched on before the click, so opening the packet goes straight on to
        // privacy and WeChat auth, and the red packet dialog is finished.
        open(red, true);
        agreePrivacyIfAsked();
        Device.wechatAnswersAuth(0, "code-" + userId);

        WithDrawResultDialogActivity result = Device.screen(WithDrawResultDialogActivity.class);
        assertEquals(30, result.getIntent().getIntExtra("amount", 0));
        assertTrue(red.isFinishing());
        // It closes by itself once its steps have shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The end status arrives only once the result screen has closed itself, so it is checked
        // after the four-second idle.
        assertEquals(Collections.singletonList(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_SUCCESS), host.ends);
    }

    @Test
    public void declinedPrivacyEndsTheFlowAndClosesTheResult() throws Exception {
        // The user hasn't agreed yet (the SDK asks until agreed once).
        Field agreed = PrivacyManager.class.getDeclaredField("agreed");
        agreed.setAccessible(true);
        boolean before = agreed.getBoolean(PrivacyManager.INSTANCE);
        // agreed is private, so reflection sets it. The old value goes back in finally because
        // PrivacyManager.INSTANCE is shared by every test.
        agreed.setBoolean(PrivacyManager.INSTANCE, false);
        try {
            declinePrivacyOnWithdraw();
        } finally {
            agreed.setBoolean(PrivacyManager.INSTANCE, before);
        }
    }

    private void declinePrivacyOnWithdraw() throws Exception {
        Ends host = new Ends();
        RedManager.INSTANCE.tryShowRedPacket(app, host, false);
        open(Device.screen(RedPacketDialogActivity.class), false);
        RedPacketDoneDialogActivity done = Device.screen(RedPacketDoneDialogActivity.class);
        done.findViewById(R.id.pangrowth_dialog_redpacket_done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog, instead of clicking agree, declines. The done screen is then
        // finished and the flow ends as a user cancel with no withdraw.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PrivacyDialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        assertTrue(done.isFinishing());
        assertEquals(Collections.singletonList(EndStatus.STATUS_REWARD_SUCCESS_USER_CANCEL), host.ends);
    }

    @Test
    public void withdrawSignsInThenUsesTheStoredTokenWhileValidAndRefreshesItAfter() throws Exception {
        // The withdraw starts with user 0. The step below reads the id that the withdraw's own
        // sign-in produced, and it must be non-zero.
        Device.signIn(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(WithdrawResult.WITHDRAW_SUCCESS_DIALOG, withdraw(activity, "redpack_take_cash", 30, () -> {
            agreePrivacyIfAsked();
            // Signed in by the withdraw; the new user's money comes from a red packet.
            userId = AccountServiceImpl.inst().getUserId();
            assertTrue(userId != 0);
            // The claim goes directly to the server, so the new user has a balance before WeChat
            // answers.
            claimRedPacketOnServer();
            Device.wechatAnswersAuth(0, "code-" + userId);
        }));
        // The token saved by this first withdraw is the reference for the two withdraws that
        // follow.
        String token = WxTokenStore.getInstance(app).getAccessToken();

        // Idling advances Robolectric's clock. One minute on, the stored token is still used, so
        // this withdraw needs no WeChat step and leaves the token unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(WithdrawResult.WITHDRAW_SUCCESS_DIALOG, withdraw(activity, "daily_take_cash", 30, null));
        assertEquals(token, WxTokenStore.getInstance(app).getAccessToken());

        // Ninety-two minutes after the first withdraw, the stored token is replaced. This also
        // happens without a WeChat step, so the store renews it itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(91));
        assertEquals(WithdrawResult.WITHDRAW_SUCCESS_DIALOG, withdraw(activity, "take_cash_100", 100, null));
        assertTrue(!token.equals(WxTokenStore.getInstance(app).getAccessToken()));
    }

    @Test
    public void eachWithdrawFailureGivesItsResult() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        Device.wechatInstalled(false);
        // With WeChat reported as missing, the withdraw ends as WX_NO_INSTALL. PRIVACY still
        // agrees to the policy if it is shown first.
        assertEquals(WithdrawResult.WITHDRAW_WX_NO_INSTALL, withdraw(activity, "redpack_take_cash", 30, PRIVACY));

        Device.wechatInstalled(true);
        assertEquals(WithdrawResult.WITHDRAW_WX_AUTH_FAIL, withdraw(activity, "redpack_take_cash", 30, () -> {
            agreePrivacyIfAsked();
            // An auth answer of -2 with no code gives WX_AUTH_FAIL.
            Device.wechatAnswersAuth(-2, null);
        }));

        // WeChat never answers.
        assertEquals(WithdrawResult.WITHDRAW_TIMEOUT, withdraw(activity, "redpack_take_cash", 30, () -> {
            agreePrivacyIfAsked();
            // The auth screen is recorded as started but never answers. Six seconds of idling is
            // long enough for the withdraw to give up with WITHDRAW_TIMEOUT.
            Device.started("com.tencent.mm.plugin.base.stub.WXEntryActivity");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }));

        WXAuth wxAuth = WXAuth.getInstance(app);
        String appId = wxAuth.getAppId();
        // Without an app id the withdraw cannot ask WeChat. The id is restored in finally because
        // the WXAuth instance is shared.
        wxAuth.setAppId(null);
        try {
            assertEquals(WithdrawResult.WITHDRAW_WX_NO_PARAMS, withdraw(activity, "redpack_take_cash", 30, PRIVACY));
        } finally {
            wxAuth.setAppId(appId);
        }

        // A valid token, and the withdrawal answered by a page that isn't the server's JSON.
        WxTokenStore.getInstance(app).saveTokens("token", "refresh", "open-id");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ErrorPage.during(() -> assertEquals(WithdrawResult.WITHDRAW_FAIL, withdraw(activity, "redpack_take_cash", 30, PRIVACY)));

        // The withdrawals' activity watchers go with their activity.
        screen.pause().stop().destroy();
        // mActivityLifecycleCallbacks is Application's private list. After the activity is
        // destroyed, no WithdrawActivityWatcher may remain registered, and this is checked by
        // class name.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        for (Object callback : (List<?>) callbacks.get(app)) {
            assertFalse(callback.getClass().getName(), callback.getClass().getName().contains("WithdrawActivityWatcher"));
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    /**
     * A step that only agrees to privacy, for withdraws that need nothing else from the device.
     */
    private static final Step PRIVACY = RedPacketTest::agreePrivacyIfAsked;

    private WithdrawResult withdraw(Activity activity, String taskKey, int amount, Step device) throws Exception {
        List<WithdrawResult> results = new ArrayList<>();
        // The result callback appends to the list. The device step runs while the withdraw waits,
        // so WeChat and privacy answers arrive in the order a real flow would see them.
        WithdrawManager.INSTANCE.goWithdraw(activity, WithdrawManager.EnterFrom.RED_PACKET, amount, taskKey,
                Collections.emptyMap(), results::add);
        if (device != null) {
            device.run();
        }
        TestSdk.await(() -> !results.isEmpty());
        // The 11 s idle after the first result lets any late timer report again. The size check
        // then requires that exactly one result was ever given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, results.size());
        return results.get(0);
    }

    /** Opens the red packet; the server's settings say whether its cash is withdrawn at once. */
    private static void open(RedPacketDialogActivity red, boolean autoWithdraw) throws Exception {
        // The setting is stored on the server before the click, so the claim made by the click
        // sees it.
        ServerSettings.set("enable_redpacket_auto_withdraw", autoWithdraw);
        red.findViewById(R.id.fl_pangrowth_luckycat_open).performClick();
    }

    private RedPacketDoneDialogActivity done(CommonDoneModel model) {
        Intent intent = new Intent(app, RedPacketDoneDialogActivity.class).putExtra("model", model);
        // setup() takes the activity through create, start and resume, so its views can be read at
        // once.
        return Robolectric.buildActivity(RedPacketDoneDialogActivity.class, intent).setup().get();
    }

    /** The user agrees to the privacy policy when the SDK asks (it asks until agreed once). */
    private static void agreePrivacyIfAsked() {
        // Idling first lets a dialog posted to the main looper show before the scan. Agree is
        // clicked on every showing PrivacyDialog, and nothing happens when none is shown.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PrivacyDialog && dialog.isShowing()) {
                dialog.findViewById(R.id.iv_agree).performClick();
            }
        }
    }

    /** The red packet claimed for this user at the server, for the balance to withdraw from. */
    private void claimRedPacketOnServer() throws Exception {
        // POSTs an empty JSON body to the redpack_popup done endpoint with this user's id in the
        // query, and requires HTTP 200.
        URL url = new URL(TestSdk.server().getBaseUrl() + "/luckycat/open/v1/task/done/redpack_popup?user_id=" + userId);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{}".getBytes());
        }
        assertEquals(200, connection.getResponseCode());
    }

    private static String text(Activity activity, int id) {
        // The ids passed here are text views on the done and result screens; any other view would
        // fail the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
