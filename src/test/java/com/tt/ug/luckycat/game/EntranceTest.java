/*
 * Attaches each task entrance view to a plain activity's page, taps it and waits for the result:
 * sign-in dialogs, the meal page being started, or the chest's label and toasts. TaskHost.freshDay
 * sets the day and clock before an entrance is attached. The after-method restores the real clock,
 * so no test inherits a set one. Waits use TestSdk.await because the entrances respond after
 * server replies, not within the tap.
 */
package com.tt.ug.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserExposeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testsupport.TaskHost;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class EntranceTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        TestSdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void clock() {
        TaskHost.realClock();
    }

    /**
     * Puts the entrance in the host's page and waits for what it reads on attach. The chest reads its
     * state into its label: the label is blanked first, so that a tap comes only after that read.
     */
    private <T extends BaseEntranceView> T attach(T entrance) throws InterruptedException {
        TextView label = entrance.findViewById(R.id.tv_task_entrance);
        if (label != null) {
            label.setText("");
        }
        activity.setContentView(entrance);
        // One second of looper time lets the work started on attach run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (label != null) {
            TestSdk.await(() -> label.length() > 0);
        }
        return entrance;
    }

    private static void tap(View entrance) {
        // Taps go to the inner container view, which carries the entrance's click handler.
        entrance.findViewById(R.id.container).performClick();
    }

    private static String label(View entrance) {
        return ((TextView) entrance.findViewById(R.id.tv_task_entrance)).getText().toString();
    }

    @Test
    public void signInEntranceSignsIn() throws Exception {
        TaskHost.freshDay(10, 0);
        SignInEntrance entrance = attach(new SignInEntrance(activity));
        tap(entrance);
        TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof RadicalSigninDialog);
        // Back ends that request, so the next tap asks again.
        Dialog first = ShadowDialog.getLatestDialog();
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(entrance);
        // The dialog must be a new instance, showing that the first request was not reused.
        TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof RadicalSigninDialog && ShadowDialog.getLatestDialog() != first);
        // Tapping the sign-in dialog's title view claims the sign-in, which then shows the done
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tittle_msg).performClick();
        TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof SigninDoneDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mealEntranceOpensTheMealPage() throws Exception {
        TaskHost.freshDay(12, 0);
        // At 12:00 a tap opens the meal page in the browser activity.
        tap(attach(new MealAllowanceEntrance(activity)));
        TestSdk.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(LuckyCatBrowserExposeActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getDataString(), page.getDataString().contains("page/task_meal"));
    }

    /** Ready, then a tap opens the chest and the label counts down to the next opening; a tap meanwhile waits. */
    @Test
    public void chestEntranceCountsDownToTheNextOpening() throws Exception {
        TaskHost.freshDay(10, 0);
        TreasureChestEntrance entrance = attach(new TreasureChestEntrance(activity));
        TestSdk.await(() -> label(entrance).equals("开宝箱"));

        tap(entrance);
        // The second tap arrives while the first opening is pending, so it only shows the waiting
        // toast.
        tap(entrance);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("宝箱开启中，请稍候"));
        // The countdown starts one second short of ten minutes, and 60 seconds of clock time take
        // one minute off it.
        TestSdk.await(() -> label(entrance).equals("00:09:59"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("00:08:59", label(entrance));
    }

    /** The last chest of the day opens at 23:55: its next time is tomorrow, so the label says so and so does a tap's toast. */
    @Test
    public void chestEntranceWaitsForTomorrow() throws Exception {
        TaskHost.freshDay(23, 55);
        TreasureChestEntrance entrance = attach(new TreasureChestEntrance(activity));
        TestSdk.await(() -> label(entrance).equals("开宝箱"));
        tap(entrance);
        TestSdk.await(() -> label(entrance).equals("明日再来"));

        tap(entrance);
        tap(entrance);
        // Idling lets both taps' toasts show before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("今日宝箱已开完，明天再来吧"));
        // The first of those taps sent a claim; the test ends when the server has refused it, not under the next test's clock.
        TestSdk.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("onAppLogEvent do_task_fail")
                && log.msg.contains("treasure_task") && log.msg.contains("10013")));
    }
}
