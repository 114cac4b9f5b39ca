/*
 * Lets a test act as the host app around the SDK's reward tasks. A test first pins the replacement
 * server's clock with freshDay or nextDay and calls check for a task key. It then passes the
 * schema to go and calls await on the returned object, which pumps the main looper until one of
 * its callbacks has stored a result. gold and assertGold read the wallet through the SDK's POST
 * helper, and realClock unpins the clock.
 */
package testsupport;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult;
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView;
import com.tt.ug.luckycat.game.LuckyCatConfigManager;

import org.json.JSONObject;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The host's side of the task API (checkTaskReward, then goReward with the schema it gave), on a
 * day of the server's clock that no other test has used, so the user's daily tasks start fresh.
 */
public final class TaskHost extends IGoRewardCallback {
    /**
     * Starts 30 to 929 years ahead of today, since nextInt(900) gives 0 to 899; only freshDay and
     * nextDay move it, and always forward.
     */
    private static LocalDate day = LocalDate.now().plusYears(30 + ThreadLocalRandom.current().nextInt(900));

    /**
     * These stay null until a callback stores them; failCode is boxed so that null means no
     * failure yet, even for a code of 0.
     */
    public JSONObject extra;
    public IExposeView view;
    public Integer failCode;

    @Override
    public void onSuccess(JSONObject extra, IExposeView view) {
        this.extra = extra;
        this.view = view;
    }

    @Override
    public void onFail(int code, String msg) {
        failCode = code;
    }

    /**
     * An onSuccess with both arguments null leaves this false, so await times out after ten
     * seconds.
     */
    public boolean ended() {
        return view != null || extra != null || failCode != null;
    }

    /** Moves the server's clock to that time of a fresh day (two days after the last one used). */
    public static void freshDay(int hour, int minute) {
        // Skipping a day leaves a gap: from day D, freshDay gives D+2, nextDay then D+3, and the
        // next freshDay D+5, so a fresh day never directly follows a day already used.
        day = day.plusDays(2);
        at(day, hour, minute);
    }

    /** The next day after the current test day, at that time. */
    public static void nextDay(int hour, int minute) {
        day = day.plusDays(1);
        at(day, hour, minute);
    }

    private static void at(LocalDate date, int hour, int minute) {
        ZoneId zone = ZoneId.systemDefault();
        // A fixed clock does not advance, so every server call sees this same instant until the
        // clock is set again.
        TestSdk.server().setClock(Clock.fixed(date.atTime(LocalTime.of(hour, minute)).atZone(zone).toInstant(), zone));
    }

    public static void realClock() {
        TestSdk.server().setClock(Clock.systemDefaultZone());
    }

    public static CheckRewardResult check(String taskKey) throws InterruptedException {
        return Reply.of(ICheckRewardCallback.class, cb -> LuckyCatSDK.checkTaskReward(taskKey, cb)).ok().arg(0);
    }

    /** goReward with the schema; returns at once (the flow may wait for a dialog). */
    public static TaskHost go(Activity activity, String schema) {
        TaskHost host = new TaskHost();
        // Returns before any callback; the fields fill in only while the main looper runs, as it
        // does inside await.
        LuckyCatSDK.goReward(activity, new SchemaModel.Builder().setUrl(schema).build(), host);
        return host;
    }

    public TaskHost await() throws InterruptedException {
        TestSdk.await(this::ended);
        return this;
    }

    public static long gold() throws InterruptedException {
        JSONObject data = Reply.of(IRequestNetworkCallback.class, cb -> LuckyCatSDK.executePostByUrl(
                LuckyCatConfigManager.getInstance().getApiBaseUrl() + "wallet/inner/info", new JSONObject(), cb)).ok().arg(0);
        // optLong gives 0 when gold is missing or not a number.
        return data.optLong("gold");
    }

    /** Waits until the balance is the expected one (rewards are paid in the background). */
    public static void assertGold(long expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Tries for about five seconds; the final assert reads the balance once more, so a failure
        // reports the latest value.
        while (gold() != expected && System.currentTimeMillis() < end) {
            TestSdk.await(() -> true);
            Thread.sleep(50);
        }
        assertEquals(expected, gold());
    }
}
