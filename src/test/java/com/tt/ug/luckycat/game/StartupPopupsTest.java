/*
 * Finds the dialogs the app's first foreground brings and taps them the way a user would. shown
 * looks through Robolectric's shown dialogs for a showing AlertDialog with the given message, and
 * okOpens taps its positive button and returns the path of the page that opens. Because the
 * methods run in name order, test a uses up the startup dialogs. Tests b and c then check that the
 * pop-up and the profit reminder don't come back before they are due.
 */
package com.tt.ug.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginType;
import com.bytedance.ug.product.luckycat.api.LuckyCatToBSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetInviteCodeCallback;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import testsupport.OtherUser;
import testsupport.Reply;
import testsupport.TestSdk;

/**
 * The dialogs the app's first foreground brings: the invite code (signed out, shown once the code is
 * uploaded at sign-in), then the profit reminder and the pop-up. The extra instrumented package
 * gives this class a sandbox of its own (nobody signed in, ActivityTracker on this run's
 * Application); the methods run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "startuppopups")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupPopupsTest {

    private static AlertDialog shown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The message is compared through String.valueOf, so a dialog with no message reads as
            // "null" and never matches.
            if (dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Taps OK; answers the path of the page it opened. */
    private static String okOpens(Activity activity, String message) {
        shown(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's activity start run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getData().getPath();
    }

    @Test
    public void a_foregroundShowsInviteThenProfitReminderAndPopup() throws Exception {
        // Another user's invite code is put on the clipboard before the SDK starts, in the form
        // the invite patterns match.
        String code = new OtherUser().inviteCode();
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("share", "邀请码：" + code));
        TestSdk.start();
        // The invite patterns come from the settings, so the clipboard can't be read before they
        // arrive.
        TestSdk.await(() -> !SettingsManager.getInstance().getInvitePatterns().isEmpty());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The first activity's foreground reads the clipboard; the code is cached before login.
        TestSdk.await(() -> code.equals(SettingsManager.getCachedInviteCode()));
        // Login uploads the cached code, which brings the reward dialog.
        Reply.of(ILoginCallback.class, cb -> LuckyCatToBSDK.login(first.get(), LoginType.WECHAT, cb));
        TestSdk.await(() -> shown("获得100金币") != null);
        assertTrue(okOpens(first.get(), "获得100金币").endsWith("/page/task"));

        // The user's own invite code is used by another user, so the next foreground brings the
        // friend-profit reminder as well as the pop-up.
        String own = Reply.of(IGetInviteCodeCallback.class, LuckyCatToBSDK::getInviteCode).ok().arg(0);
        new OtherUser().post("relation/post_invite_code", new JSONObject().put("invite_code", own));
        first.pause().stop();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.await(() -> shown("好友为你带来了300金币收益") != null && shown("有新的奖励等你领取") != null);
        assertTrue(okOpens(second, "好友为你带来了300金币收益").endsWith("/page/apprentices"));
        assertTrue(okOpens(second, "有新的奖励等你领取").endsWith("/page/task"));
    }

    @Test
    public void b_popupAtMostOnceAMinuteAndNotAgainOnceShown() throws Exception {
        PopupManager popups = PopupManager.getInstance();
        // Test a already showed a pop-up within the last minute, so this call shows none.
        popups.showPopupIfDue();
        assertFalse(popups.popupShowing);
        Field last = PopupManager.class.getDeclaredField("lastPopupTime");
        last.setAccessible(true);
        // Moving the last pop-up time back a full minute lets showPopupIfDue through.
        last.setLong(popups, System.currentTimeMillis() - 60000L);
        popups.showPopupIfDue();
        assertTrue(popups.popupShowing);
        TestSdk.await(() -> !popups.popupShowing);
        // The flag clears without any dialog appearing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void c_profitReminderWaitsForItsNextTime() {
        ProfitRemindManager reminds = ProfitRemindManager.getInstance();
        // nextRemindTime is held in seconds, hence the ×1000 to compare with the clock's
        // milliseconds; it is in the future after test a's reminder.
        assertTrue(reminds.nextRemindTime * 1000L > System.currentTimeMillis());
        // The same time is persisted under key_next_profit_remind_time.
        assertEquals(reminds.nextRemindTime, KeyValueStore.getDefaultInstance().getLong("key_next_profit_remind_time", 0));
        reminds.remindIfDue();
        // Before that time, remindIfDue leaves nothing pending.
        assertFalse(reminds.remindPending);
    }
}
