/*
 * Tests the sign-in task end to end through TaskHost. check returns the task's status and schema,
 * go opens a schema in the activity, and await waits for either a result view or a failCode. Each
 * test starts with TaskHost.freshDay(10, 0) and ends by restoring the real clock, so sign-in state
 * and streaks depend on the test clock. Gold is compared before and after each flow to check the
 * rewards paid.
 */
package com.tt.ug.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatRedDotConfig;
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testsupport.BridgePage;
import testsupport.ErrorPage;
import testsupport.TaskHost;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class SignInTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // freshDay runs before every test, and clock restores the real clock after each one.
        TaskHost.freshDay(10, 0);
    }

    @After
    public void clock() {
        TaskHost.realClock();
    }

    private static Dialog awaitDialog(Class<? extends Dialog> type) throws InterruptedException {
        // Waits until the latest dialog is of the given type and is showing, so an earlier dialog
        // of another type can't satisfy it.
        TestSdk.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The video dialog comes first; "skip" signs in and the host gets the done dialog with the week. */
    @Test
    public void signInShowsTheDoneDialogWithTheWeek() throws Exception {
        long gold = TaskHost.gold();
        CheckRewardResult check = TaskHost.check("sign_in");
        assertEquals(CheckRewardResult.TASK_STATUS_AVAILABLE, check.getTaskStatus());
        TaskHost host = TaskHost.go(activity, check.getSchema());

        // The tittle_msg view is the "skip" action: clicking it signs in without the video.
        awaitDialog(RadicalSigninDialog.class).findViewById(R.id.tittle_msg).performClick();
        host.await();
        SigninDoneDialog done = (SigninDoneDialog) host.view;
        assertTrue(done.isShowing());
        assertEquals("已连续签到1天", ((TextView) done.findViewById(R.id.pangrowth_tv_dialog_signin_done_subtitle)).getText().toString());
        // 7 days: 3 in the first row, 4 in the second, today (day 1) marked.
        assertEquals(3, ((LinearLayout) done.findViewById(R.id.pangrowth_luckycat_signin_ll_1)).getChildCount());
        assertEquals("今日已签", ((TextView) done.findViewById(R.id.pangrowth_luckycat_signin_ll_1)
                .findViewById(R.id.pangrowth_luckycat_signin_day_item_tv_day)).getText().toString());
        // Day 1 pays 10.
        TaskHost.assertGold(gold + 10);
        assertEquals(CheckRewardResult.TASK_STATUS_UNAVAILABLE, TaskHost.check("sign_in").getTaskStatus());
    }

    /** Signed already (server err_no 10012): no video dialog, the done dialog all the same; the next day continues the streak. */
    @Test
    public void secondSignInShowsTheDoneDialogAndTheNextDayContinuesTheStreak() throws Exception {
        // Signs in directly by intent first; the schema the task check gives afterwards differs.
        TaskHost.go(activity, "intent://get_reward?task_key=sign_in").await();
        long gold = TaskHost.gold();

        String schema = TaskHost.check("sign_in").getSchema();
        // After a sign-in the schema carries is_sign_in_completed=true, which skips the video
        // dialog.
        assertTrue(schema, schema.contains("is_sign_in_completed=true"));
        TaskHost again = TaskHost.go(activity, schema).await();
        assertTrue(((Dialog) again.view).isShowing());
        // The repeat sign-in pays nothing.
        assertEquals(gold, TaskHost.gold());

        // nextDay moves the clock on, so the streak subtitle reports a second day.
        TaskHost.nextDay(10, 0);
        TaskHost next = TaskHost.go(activity, "intent://get_reward?task_key=sign_in").await();
        assertEquals("已连续签到2天", ((TextView) ((Dialog) next.view).findViewById(R.id.pangrowth_tv_dialog_signin_done_subtitle)).getText().toString());

        // An answer that isn't the server's JSON (a proxy's page) is an illegal response.
        ErrorPage.during(() -> assertEquals(Integer.valueOf(-100),
                TaskHost.go(activity, "intent://get_reward?task_key=sign_in").await().failCode));
        // The day-2 sign-in paid 20; the repeat and the failed attempt paid nothing.
        TaskHost.assertGold(gold + 20);
    }

    /** The video button plays the video, pays its task and signs in; the close button and Back cancel the sign-in. */
    @Test
    public void videoDialogButtons() throws Exception {
        long gold = TaskHost.gold();
        String schema = TaskHost.check("sign_in").getSchema();

        TaskHost closed = TaskHost.go(activity, schema);
        awaitDialog(RadicalSigninDialog.class).findViewById(R.id.iv_close).performClick();
        // The close button cancels with failCode -1.
        assertEquals(Integer.valueOf(-1), closed.await().failCode);
        TaskHost back = TaskHost.go(activity, schema);
        awaitDialog(RadicalSigninDialog.class).onBackPressed();
        assertEquals(Integer.valueOf(-1), back.await().failCode);
        // After both cancels the task is still available.
        assertEquals(CheckRewardResult.TASK_STATUS_AVAILABLE, TaskHost.check("sign_in").getTaskStatus());

        TaskHost video = TaskHost.go(activity, schema);
        Dialog radical = awaitDialog(RadicalSigninDialog.class);
        radical.findViewById(R.id.fl_video_btn).performClick();
        assertTrue(video.await().view instanceof SigninDoneDialog);
        // Paying the video closes the video dialog before the done dialog is shown.
        assertFalse(radical.isShowing());
        // Day 1: 10 for the sign-in, 20 for the video.
        TaskHost.assertGold(gold + 30);
    }

    /** The page's signIn and openTreasureBox pass the tasks' new state on to the host's red dots. */
    @Test
    public void pageTaskMethodsSendTheirRedDotEvents() throws Exception {
        BridgePage page = BridgePage.taskTab();
        LuckyCatConfigManager config = LuckyCatConfigManager.getInstance();
        // The host's red-dot config is saved here and put back in finally, so other tests get the
        // original.
        ILuckyCatRedDotConfig hostRedDot = config.redDotConfig;
        List<String> events = new ArrayList<>();
        // Each event is recorded as its type, is_sign_in_completed, and whether next_time is later
        // than cur_time.
        config.redDotConfig = (type, data) -> events.add(type + " " + data.optBoolean("is_sign_in_completed")
                + " " + (data.optLong("next_time") > data.optLong("cur_time")));
        try {
            TaskHost.go(activity, "intent://get_reward?task_key=sign_in").await();
            assertEquals(1, page.call("signIn", "{}").getInt("code"));
            // After sign-in, the signIn event reports it completed with no later next_time.
            TestSdk.await(() -> events.contains("signIn true false"));
            TaskHost.go(activity, "intent://get_reward?task_key=treasure").await();
            assertEquals(1, page.call("openTreasureBox", "{}").getInt("code"));
            // After the treasure task, openTreasureBox reports a next_time later than cur_time.
            TestSdk.await(() -> events.contains("openTreasureBox true true"));
        } finally {
            config.redDotConfig = hostRedDot;
        }
    }
}
