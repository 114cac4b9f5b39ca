/*
 * Robolectric tests of the chest and meal tasks against the test server. Each test gets a started
 * SDK, a new activity and a task clock that TaskHost sets to 12:00 on a new day. Task status is
 * read through TaskHost.check, and a task's schema is run through TaskHost.go and then await. The
 * tests then check the view and extras handed to the host, the change in gold, and what the next
 * check reports. After each test the clock goes back to real time.
 */
package com.tt.ug.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.ErrorPage;
import testsupport.Reply;
import testsupport.TaskHost;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class TreasureAndMealTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test begins at 12:00. mealIsOpenAtLunch treats that hour as a meal window, and
        // mealClosedWhenClaimedOrOutsideTheWindows contrasts it with 10:00.
        TaskHost.freshDay(12, 0);
    }

    @After
    public void clock() {
        // Undoes the clock set in start so that the fixed time does not carry into later tests.
        TaskHost.realClock();
    }

    /** The chest offered with a video: the video plays, the chest opens and the host gets the done dialog and the next time. */
    @Test
    public void chestOpensAndHandsTheDoneDialog() throws Exception {
        // The balance is read before the task, so the assertions compare the change and not an
        // absolute amount.
        long gold = TaskHost.gold();
        CheckRewardResult check = TaskHost.check("treasure");
        assertEquals(CheckRewardResult.TASK_STATUS_AVAILABLE, check.getTaskStatus());
        // The schema is the assertion message, so a failure prints the whole URL; the ad_task_key
        // marks the chest that comes with a video.
        assertTrue(check.getSchema(), check.getSchema().contains("ad_task_key=treasure_excitation"));

        // go starts the schema from the activity, and await blocks until the host is told the
        // outcome; view and extra are what the host was handed.
        TaskHost host = TaskHost.go(activity, check.getSchema()).await();
        TreasureDoneDialog dialog = (TreasureDoneDialog) host.view;
        assertTrue(dialog.isShowing());
        assertEquals("宝箱开启 +50金币", ((TextView) dialog.findViewById(R.id.pangrowth_tv_dialog_common_done_title)).getText().toString());
        // Only the gap between next_time and cur_time is asserted, 600, so the test holds whatever
        // the clock reads.
        assertEquals(600, host.extra.getLong("next_time") - host.extra.getLong("cur_time"));
        // 50 for the chest, 100 for the video.
        TaskHost.assertGold(gold + 150);

        // Right after opening, the chest reports unavailable, and its next_time equals the one the
        // host got, so the check and the open agree on the wait.
        CheckRewardResult next = TaskHost.check("treasure");
        assertEquals(CheckRewardResult.TASK_STATUS_UNAVAILABLE, next.getTaskStatus());
        assertEquals(host.extra.getLong("next_time"), next.getData().getLong("next_time"));
    }

    /** Without a video the chest opens at once; before its next time the server refuses and the host hears it. */
    @Test
    public void chestWithoutVideoAndBeforeItsTime() throws Exception {
        long gold = TaskHost.gold();
        // A get_reward intent with task_key=treasure and no ad_task_key goes straight to the
        // reward, without a video, and pays only the 50.
        TaskHost host = TaskHost.go(activity, "intent://get_reward?task_key=treasure").await();
        assertTrue(((TreasureDoneDialog) host.view).isShowing());
        TaskHost.assertGold(gold + 50);

        // A second open right away comes before the chest's next time. The host gets failCode
        // 10013, and the balance stays at +50, so a refused open pays nothing.
        assertEquals(Integer.valueOf(10013), TaskHost.go(activity, "intent://get_reward?task_key=treasure").await().failCode);
        TaskHost.assertGold(gold + 50);
    }

    /** An answer that isn't the server's JSON (a proxy's page) fails the meal check and the chest. */
    @Test
    public void aPageThatIsNotJsonFailsTheMealCheckAndTheChest() throws Exception {
        // ErrorPage swaps the SDK's server base URL for a gateway that answers HTML with status
        // 200. While it does, both calls must end in failure and not read the page as data.
        ErrorPage.during(() -> {
            assertEquals("onFail", Reply.of(ICheckRewardCallback.class, cb -> LuckyCatSDK.checkTaskReward("meal", cb)).method);
            // The chest path reports failCode -1 here, unlike the 10013 the server itself sends
            // when it refuses.
            assertEquals(Integer.valueOf(-1), TaskHost.go(activity, "intent://get_reward?task_key=treasure").await().failCode);
        });
    }

    /** In a meal window the allowance is open, with the meal page as its schema. */
    @Test
    public void mealIsOpenAtLunch() throws Exception {
        CheckRewardResult check = TaskHost.check("meal");
        assertEquals(CheckRewardResult.TASK_STATUS_AVAILABLE, check.getTaskStatus());
        assertTrue(check.getSchema(), check.getSchema().endsWith("page/task_meal"));
        assertEquals("ready", check.getData().getString("status"));
    }

    /** Claimed in this window, or outside every window: not open. */
    @Test
    public void mealClosedWhenClaimedOrOutsideTheWindows() throws Exception {
        // The meal is claimed first through the public getReward, with an empty JSON object; ok
        // fails the test if the claim itself failed.
        Reply.of(IGetRewardCallback.class, cb -> LuckyCatSDK.getReward("meal", new JSONObject(), cb)).ok();
        CheckRewardResult claimed = TaskHost.check("meal");
        assertEquals(CheckRewardResult.TASK_STATUS_UNAVAILABLE, claimed.getTaskStatus());
        assertEquals("claimed", claimed.getData().getString("status"));

        // A new day at 10:00 has no claim and lies outside the windows, so the status becomes
        // waiting rather than claimed.
        TaskHost.freshDay(10, 0);
        CheckRewardResult waiting = TaskHost.check("meal");
        assertEquals(CheckRewardResult.TASK_STATUS_UNAVAILABLE, waiting.getTaskStatus());
        assertEquals("waiting", waiting.getData().getString("status"));
    }
}
