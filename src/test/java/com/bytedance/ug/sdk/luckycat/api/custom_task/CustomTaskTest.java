/*
 * Checks CustomTaskManager's one-time and multi-time custom tasks against the test server. Each
 * test instance uses a random task key, so tasks that earlier tests registered on the shared
 * server cannot interfere. The helpers start an update, collect its callback into a Reply holder
 * and wait until a model or a failure code arrives. The tests then check the task status, the
 * progress figures, the auto-claim result and the failure codes.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.ErrorPage;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class CustomTaskTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own key.
     */
    private final String key = "ct_" + UUID.randomUUID();

    @Before
    public void start() throws Exception {
        TestSdk.start();
    }

    /** Reply of one update: the task model and the auto-claim result, or the failure code. */
    static final class Reply {
        /**
         * Holds a TaskStatus or a TaskProgress, depending on which helper filled it; callers cast
         * it.
         */
        Object model;
        AutoRewardResult auto;
        /**
         * Boxed so that null can mean no failure was reported.
         */
        Integer failCode;
    }

    private Reply updateOnce(TaskExtra extra) throws Exception {
        Reply r = new Reply();
        CustomTaskManager.INSTANCE.updateOneTimeTaskDone(key, false, new IUpdateOneTimeTaskCallback() {
            public void onSuccess(TaskStatus s, AutoRewardResult a) { r.model = s; r.auto = a; }
            public void onFailed(int code, String msg) { r.failCode = code; }
        }, 1, extra);
        // Waits for whichever callback fires. A success leaves failCode null and a failure leaves
        // model null.
        TestSdk.await(() -> r.model != null || r.failCode != null);
        return r;
    }

    private Reply updateMulti(int progress) throws Exception {
        Reply r = new Reply();
        CustomTaskManager.INSTANCE.updateMultiTimeTask(key, false, progress, new IUpdateMultiTimeTaskCallback() {
            public void onSuccess(TaskProgress p, AutoRewardResult a) { r.model = p; r.auto = a; }
            public void onFailed(int code, String msg) { r.failCode = code; }
        }, new TaskExtra(0, 0, 0, "", "", null, null));
        TestSdk.await(() -> r.model != null || r.failCode != null);
        return r;
    }

    @Test
    public void oneTimeTaskIsDoneThenClaimedByItself() throws Exception {
        // Registers an auto-claim gold task with a single stage: progress target 1 and reward 60.
        TestSdk.server().addCustomTask(key, "auto", "gold", new int[]{1}, new int[]{60});
        AtomicReference<TaskStatus> status = new AtomicReference<>();
        CustomTaskManager.INSTANCE.getOneTimeTaskStatus(key, new IOneTimeTaskCallback() {
            public void onSuccess(TaskStatus s) { status.set(s); }
            public void onFailed(int code, String msg) { }
        });
        TestSdk.await(() -> status.get() != null);
        assertEquals(TaskStatus.TASK_STATUS_UNDONE, status.get().getStatusCode());

        // One report completes the only stage. Because the task is auto-claim, the reply already
        // shows it as received with 60 paid out.
        Reply done = updateOnce(new TaskExtra(0, 0, 0, "", "", null, null));
        assertEquals(TaskStatus.TASK_STATUS_RECEIVED, ((TaskStatus) done.model).getStatusCode());
        assertTrue(done.auto.isSuccess());
        assertEquals(60, done.auto.getTaskReward().getRewardAmount());

        // Done and claimed already: nothing left to claim (-2), no second reward.
        Reply again = updateOnce(new TaskExtra(0, 0, 0, "", "", null, null));
        assertEquals(-2, again.auto.getCode());
    }

    @Test
    public void multiTimeTaskProgressesStepByStep() throws Exception {
        // Two stages: progress 2 pays 10 and progress 4 pays 20, with no auto-claim.
        TestSdk.server().addCustomTask(key, "", "gold", new int[]{2, 4}, new int[]{10, 20});
        Reply first = updateMulti(3);
        TaskProgress p = (TaskProgress) first.model;
        // Progress 3 passes only the first stage. The next target is 4, one unclaimed stage is
        // worth 10, the total over both stages is 10 + 20 = 30, and the task is not done.
        assertEquals(3, p.getProgressValue());
        assertEquals(4, p.getProgressNextValue());
        assertEquals(1, p.getRewardUnreceivedCount());
        assertEquals(10, p.getRewardCanReceive());
        assertEquals(30, p.getRewardAmountTotal());
        assertFalse(p.isTaskDone());
        // Not an auto-claim task: the host claims it itself (-1).
        assertEquals(-1, first.auto.getCode());

        AtomicReference<TaskProgress> queried = new AtomicReference<>();
        CustomTaskManager.INSTANCE.getMultiTimeTaskProgress(key, new IMultiTimeTaskCallback() {
            public void onSuccess(TaskProgress t) { queried.set(t); }
            public void onFailed(int code, String msg) { }
        });
        TestSdk.await(() -> queried.get() != null);
        // The query reads back the stored progress of 3 without changing it.
        assertEquals(3, queried.get().getProgressValue());

        // Reaching 4 completes the second stage. Neither stage has been claimed, so two remain
        // unreceived.
        TaskProgress last = (TaskProgress) updateMulti(4).model;
        assertTrue(last.isTaskDone());
        assertEquals(2, last.getRewardUnreceivedCount());
    }

    @Test
    public void failuresCarryTheirCodes() throws Exception {
        // A cpm report needs the host's token.
        assertEquals(Integer.valueOf(-102), updateOnce(new TaskExtra(2, 1000, 0, "", "", null, null)).failCode);
        // The server refuses an expected-gold report without an amount.
        assertEquals(Integer.valueOf(10001),
                updateOnce(new TaskExtra(1, 0, 0, "", "", null, new JSONObject())).failCode);
        // An answer that isn't the server's JSON (a proxy's page) is an illegal response.
        ErrorPage.during(() -> assertEquals(Integer.valueOf(-100), updateOnce(new TaskExtra(0, 0, 0, "", "", null, null)).failCode));
    }
}
