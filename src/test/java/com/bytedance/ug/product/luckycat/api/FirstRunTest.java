/*
 * Drives the SDK from a cold start in three ordered steps that share one sandbox. Step a probes
 * the API before any start. Step b starts the SDK while an inviter's code is already on the
 * clipboard, then signs in. Step c signs in a second new user while every reply is an error page.
 * Later methods depend on the state earlier ones leave, so renaming a method can change what it
 * sees. The helpers read the inviter's friend count from the server and AccountBindingManager's
 * static flags by reflection.
 */
package com.bytedance.ug.product.luckycat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.bytedance.ug.product.depend.account.impl.AccountServiceImpl;
import com.bytedance.ug.sdk.luckycat.api.callback.IConsumeTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWalletInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.model.ConsumeTask;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.RewardTask;
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView;
import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserExposeActivity;
import com.tt.ug.luckycat.game.AccountBindingManager;
import com.tt.ug.luckycat.game.LuckyCatToBManager;
import com.tt.ug.luckycat.game.RewardUtils;
import com.tt.ug.luckycat.game.SettingsManager;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import testsupport.Device;
import testsupport.ErrorPage;
import testsupport.OtherUser;
import testsupport.Reply;
import testsupport.TestSdk;

/**
 * A process where the host hasn't started the SDK yet and nobody is signed in: the extra
 * instrumented package only gives this class a Robolectric sandbox of its own, so the SDK's
 * singletons (and TestSdk's server and start) are fresh here. The methods run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "firstrun")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstRunTest {
    @Test
    public void a_beforeInitTheApiRefusesOrAnswersItsDefaults() throws Exception {
        // False here because no earlier method has started the SDK in this sandbox.
        assertFalse(LuckyCatToBManager.getInstance().ready);
        // Before init, getIsGoldPendant and isLuckyCatSleep both answer true.
        assertTrue(LuckyCatToBSDK.getIsGoldPendant());
        assertTrue(LuckyCatToBSDK.isLuckyCatSleep());
        // Each money call is refused through its callback with code -4 rather than by throwing.
        assertEquals(-4, Reply.of(IGetWalletInfoCallback.class, cb -> LuckyCatToBSDK.getWalletInfo(MoneyType.GOLD, cb)).code());
        assertEquals(-4, Reply.of(IGetRewardTaskCallback.class, cb -> LuckyCatToBSDK.getTaskReward(new RewardTask(), cb)).code());
        assertEquals(-4, Reply.of(IConsumeTaskCallback.class, cb -> LuckyCatToBSDK.consumeTask(new ConsumeTask(), cb)).code());
        // A page opened before init finishes unseen.
        List<IExposeView> exposed = new ArrayList<>();
        RewardUtils.openUrlWithListener(RuntimeEnvironment.getApplication(), "https://example.org/page", exposed::add);
        // The browser screen finishes at once, and the listener never receives a view.
        assertTrue(Device.screen(LuckyCatBrowserExposeActivity.class).isFinishing());
        assertTrue(exposed.isEmpty());
    }

    @Test
    public void b_clipboardInviteCodeFoundAtStartIsUploadedWhenSignedIn() throws Exception {
        OtherUser inviter = new OtherUser();
        // A real code of another server-side user, so binding it later raises that user's friend
        // count.
        String code = inviter.inviteCode();
        Context app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("share", "一起赚金币，邀请码：" + code));
        // Started while signed out and after the clipboard already holds the shared text, so the
        // SDK stays asleep.
        TestSdk.start();
        assertTrue(LuckyCatToBSDK.isLuckyCatSleep());
        // The server's invite-code patterns (widget/kvs) read the code when an activity starts.
        TestSdk.await(() -> !SettingsManager.getInstance().getInvitePatterns().isEmpty());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Waits until the cached code equals the inviter's, which shows the server's pattern
        // matched the shared text.
        TestSdk.await(() -> code.equals(SettingsManager.getCachedInviteCode()));

        // The host signs in with its own account service, then tells the SDK.
        AccountServiceImpl.inst().startLoginActivity(activity);
        LuckyCatToBSDK.onAccountRefresh(true);
        // onAccountRefresh(true) wakes the SDK at once.
        assertTrue(LuckyCatToBSDK.isLuckyCatWake());
        // Success means the inviter now has exactly one friend and the binding report ended
        // successfully.
        TestSdk.await(() -> friends(inviter) == 1 && binding("bindSucceeded"));
    }

    @Test
    public void c_aBindingAnsweredByAPageThatIsNotJsonEnds() throws Exception {
        // A user who is not yet bound, so the refresh below starts a new binding report.
        Device.signInNewUser();
        ErrorPage.during(() -> {
            LuckyCatToBSDK.onAccountRefresh(true);
            // Waits for the in-flight flag to drop, so the failing request ends inside the
            // error-page window.
            TestSdk.await(() -> !binding("binding"));
        });
        // A reply that is not JSON must end the binding without marking it succeeded.
        assertFalse(binding("bindSucceeded"));
    }

    private static int friends(OtherUser user) {
        try {
            // A failed request or a missing field fails the test instead of reading as zero.
            return user.post("relation/friend_page", new JSONObject()).getInt("apprentice_num");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** AccountBindingManager's flags of the binding report (callback/binding): bindSucceeded, its outcome; binding, in flight. */
    private static boolean binding(String flag) {
        try {
            Field field = AccountBindingManager.class.getDeclaredField(flag);
            field.setAccessible(true);
            // The flags are static, hence the null receiver; a renamed field fails with
            // AssertionError.
            return field.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
