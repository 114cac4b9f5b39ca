/*
 * Runs the host-facing money calls against the test server after a fresh TestSdk.start. The
 * helpers build RewardMoney, RewardTask, ConsumeTask and WithdrawParams and wrap each call in
 * Reply. balance reads the current amount of one money type. Tests compare balances before and
 * after a call, so they hold whatever credits the account already carries. The paging loops follow
 * the returned cursor until the more flag is false. Refusals come back through the callbacks:
 * 10020 when money is short, 10030 for an unknown record, 10001 for a refused scene task.
 */
package com.bytedance.ug.product.luckycat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.ug.sdk.luckycat.api.callback.IConsumeTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetProfitInfoListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWalletInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWithdrawInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWithdrawInfoListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWithdrawPageListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ILuckyCatToBProgressBarConfigCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IQueyTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestIdCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IWithdrawCallback;
import com.bytedance.ug.sdk.luckycat.api.model.ConsumeTask;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyInfo;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.ProfitInfo;
import com.bytedance.ug.sdk.luckycat.api.model.ProfitType;
import com.bytedance.ug.sdk.luckycat.api.model.ProgressBarConfig;
import com.bytedance.ug.sdk.luckycat.api.model.QueryTaskParams;
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;
import com.bytedance.ug.sdk.luckycat.api.model.RewardTask;
import com.bytedance.ug.sdk.luckycat.api.model.WithdrawInfo;
import com.bytedance.ug.sdk.luckycat.api.model.WithdrawPageModel;
import com.bytedance.ug.sdk.luckycat.api.model.WithdrawParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import testsupport.Reply;
import testsupport.TestSdk;

/** Wallet, income records, withdrawals, server-side tasks and scene rewards, as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    @Before
    public void start() throws Exception {
        TestSdk.start();
    }

    private static RewardMoney money(MoneyType type, int amount) {
        RewardMoney money = new RewardMoney();
        money.setMoneyType(type);
        money.setAmount(amount);
        return money;
    }

    /** getTaskReward of a task done on the host's side; answers the reply. */
    private static Reply reward(String requestId, String taskKey, MoneyType type, int amount) throws Exception {
        RewardTask task = new RewardTask();
        // The tests pass null for independent rewards and a getRequestId id when testing repeats.
        task.setId(requestId);
        task.setTaskKey(taskKey);
        task.setProfitDesc(taskKey);
        task.setRewardMoney(money(type, amount));
        return Reply.of(IGetRewardTaskCallback.class, cb -> LuckyCatToBSDK.getTaskReward(task, cb));
    }

    private static Reply consume(MoneyType type, int amount) throws Exception {
        ConsumeTask task = new ConsumeTask();
        task.setTaskKey("spend");
        task.setRewardMoney(money(type, amount));
        // Goes through consumeReward, not the consumeTask that FirstRunTest sees refused before
        // init.
        return Reply.of(IConsumeTaskCallback.class, cb -> LuckyCatToBSDK.consumeReward(task, cb));
    }

    private static int balance(MoneyType type) throws Exception {
        List<MoneyInfo> list = Reply.of(IGetWalletInfoCallback.class, cb -> LuckyCatToBSDK.getWalletInfo(type, cb)).ok().arg(0);
        // Asking for one type must give exactly one wallet entry, of that type.
        assertEquals(1, list.size());
        assertEquals(type, list.get(0).getMoneyType());
        return list.get(0).getCurrentMoney();
    }

    @Test
    public void walletShowsEachMoneyTypeAndBoth() throws Exception {
        int gold = balance(MoneyType.GOLD);
        int rmb = balance(MoneyType.RMB);
        // Credits gold only, so the RMB balance must stay where it was.
        reward(null, "read_news", MoneyType.GOLD, 40).ok();
        assertEquals(gold + 40, balance(MoneyType.GOLD));
        assertEquals(rmb, balance(MoneyType.RMB));
        // A null type returns both wallets.
        List<MoneyInfo> both = Reply.of(IGetWalletInfoCallback.class, cb -> LuckyCatToBSDK.getWalletInfo(null, cb)).ok().arg(0);
        assertEquals(2, both.size());
    }

    @Test
    public void taskRewardCreditsOncePerRequestIdAndConsumeDebits() throws Exception {
        // The same request id is used for both reward calls below.
        String id = Reply.of(IRequestIdCallback.class, LuckyCatToBSDK::getRequestId).ok().arg(0);
        int gold = balance(MoneyType.GOLD);
        Reply first = reward(id, "watch_video", MoneyType.GOLD, 25).ok();
        // The repeat still succeeds and echoes the id, but the balance rises only once: gold + 25,
        // not gold + 50.
        Reply again = reward(id, "watch_video", MoneyType.GOLD, 25).ok();
        assertEquals(id, first.arg(0));
        assertEquals(id, again.arg(0));
        assertEquals(25, ((RewardMoney) first.arg(1)).getAmount());
        assertEquals(gold + 25, balance(MoneyType.GOLD));

        // A debit of 5 leaves gold + 20.
        consume(MoneyType.GOLD, 5).ok();
        assertEquals(gold + 20, balance(MoneyType.GOLD));
        // Asking for gold + 21, one more than the balance, is refused with 10020 and changes
        // nothing.
        assertEquals(10020, consume(MoneyType.GOLD, gold + 21).code());
        assertEquals(gold + 20, balance(MoneyType.GOLD));
    }

    @Test
    public void queryTaskRewardQuotesByStrategy() throws Exception {
        QueryTaskParams params = new QueryTaskParams();
        params.setTaskKey("watch_video");
        params.setOriginalRewardMoney(money(MoneyType.GOLD, 10));
        params.setMaxRewardAmount(30);
        // With strategy max the quote is the cap, 30, not the original 10.
        params.setStrategy("max");
        RewardMoney quote = Reply.of(IQueyTaskCallback.class, cb -> LuckyCatToBSDK.queryTaskReward(params, cb)).ok().arg(0);
        assertEquals(30, quote.getAmount());
        assertEquals(MoneyType.GOLD, quote.getMoneyType());
    }

    @Test
    public void profitRecordsPagedToTheEnd() throws Exception {
        // A random task key keeps these records apart from any left by other tests.
        String tag = UUID.randomUUID().toString();
        for (int i = 0; i < 3; i++) {
            reward(null, "task_" + tag, MoneyType.GOLD, 1 + i).ok();
        }
        // An RMB record under the same key must not appear in the gold list.
        reward(null, "task_" + tag, MoneyType.RMB, 9).ok();
        List<ProfitInfo> all = new ArrayList<>();
        String cursor = null;
        boolean more = true;
        while (more) {
            String at = cursor;
            Reply page = Reply.of(IGetProfitInfoListCallback.class, cb -> LuckyCatToBSDK.getProfitInfoList(ProfitType.GOLD, 2, at, cb)).ok();
            // A page never holds more than the requested size of 2.
            assertTrue(page.<List<?>>arg(0).size() <= 2);
            all.addAll(page.arg(0));
            assertTrue("paging doesn't advance", all.size() < 1000);
            more = page.arg(1);
            cursor = page.arg(2);
        }
        List<Integer> mine = new ArrayList<>();
        for (ProfitInfo info : all) {
            assertEquals(MoneyType.GOLD, info.getMoneyType());
            if (info.getTaskKey().equals("task_" + tag)) {
                mine.add(info.getAmount());
            }
        }
        // Newest first: amounts 1, 2 and 3 were credited in that order and come back as 3, 2, 1.
        assertEquals(List.of(3, 2, 1), mine);
    }

    private static Reply withdraw(String key, int amount) throws Exception {
        WithdrawParams params = new WithdrawParams();
        params.setKey(key);
        params.setAmount(amount);
        params.setWithdrawType(1);
        return Reply.of(IWithdrawCallback.class, cb -> LuckyCatToBSDK.withdraw(params, cb));
    }

    private static int pageStatus(String key) throws Exception {
        List<WithdrawPageModel> tasks = Reply.of(IGetWithdrawPageListCallback.class, LuckyCatToBSDK::getWithdrawPageData).ok().arg(0);
        for (WithdrawPageModel task : tasks) {
            if (task.getWithdrawKey().equals(key)) {
                // The take-cash task's status: 0 when it can be taken, and the refusal code when
                // it cannot.
                return task.getStatus();
            }
        }
        throw new AssertionError("no take-cash task " + key);
    }

    @Test
    public void withdrawDebitsAndIsRefusedWhenShort() throws Exception {
        // Credits 200 RMB first, so both 100 withdrawals below are covered.
        reward(null, "cash_task", MoneyType.RMB, 200).ok();
        int rmb = balance(MoneyType.RMB);
        // With at least 200 available, the 100 task is open with status 0.
        assertEquals(0, pageStatus("take_cash_100"));
        String first = withdraw("take_cash_100", 100).ok().arg(0);
        String second = withdraw("take_cash_100", 100).ok().arg(0);
        // Both withdrawals debit, taking 2 × 100 off the balance read before them.
        assertEquals(rmb - 200, balance(MoneyType.RMB));

        // The first returned id fetches its own record, with the same amount.
        WithdrawInfo record = Reply.of(IGetWithdrawInfoCallback.class, cb -> LuckyCatToBSDK.getWithdrawInfo(first, cb)).ok().arg(0);
        assertEquals(first, record.getId());
        assertEquals(100, record.getAmount());

        List<String> ids = new ArrayList<>();
        String cursor = null;
        boolean more = true;
        while (more) {
            String at = cursor;
            // One record per page, so every round must follow the cursor.
            Reply page = Reply.of(IGetWithdrawInfoListCallback.class, cb -> LuckyCatToBSDK.getWithdrawInfoList(1, at, cb)).ok();
            for (WithdrawInfo info : page.<List<WithdrawInfo>>arg(0)) {
                ids.add(info.getId());
            }
            assertTrue("paging doesn't advance", ids.size() < 1000);
            more = page.arg(1);
            cursor = page.arg(2);
        }
        // Newest first: the second withdrawal is listed before the first.
        assertEquals(List.of(second, first), ids.subList(0, 2));

        int left = balance(MoneyType.RMB);
        // Brings a balance of 500 or more down to 499, e.g. 700 minus 201; a smaller balance is
        // left as it is.
        if (left >= 500) {
            consume(MoneyType.RMB, left - 499).ok();
        }
        // Below 500 the task shows 10020, and the withdrawal is refused with the same code and
        // debits nothing.
        assertEquals(10020, pageStatus("take_cash_500"));
        assertEquals(10020, withdraw("take_cash_500", 500).code());
        assertEquals(Math.min(left, 499), balance(MoneyType.RMB));
        // An unknown record id is reported with 10030.
        assertEquals(10030, Reply.of(IGetWithdrawInfoCallback.class, cb -> LuckyCatToBSDK.getWithdrawInfo("no-such-record", cb)).code());
    }

    @Test
    public void getRewardDoesTheSceneTask() throws Exception {
        int gold = balance(MoneyType.GOLD);
        JSONObject data = Reply.of(IGetRewardCallback.class, cb -> LuckyCatToBSDK.getReward("read_article", new JSONObject(), cb)).ok().arg(0);
        // The balance rises by exactly the reward_amount in the reply's data.
        assertEquals(gold + data.getInt("reward_amount"), balance(MoneyType.GOLD));
        // The server's refusal (here: no invite code to enter) reaches the callback.
        assertEquals(10001, Reply.of(IGetRewardCallback.class, cb -> LuckyCatToBSDK.getReward("post_invite_code", null, cb)).code());
    }

    @Test
    public void progressBarConfigCountsTheBarsRewards() throws Exception {
        ProgressBarConfig config = Reply.of(ILuckyCatToBProgressBarConfigCallback.class, LuckyCatToBSDK::getProgressBarConfig).ok().arg(0);
        // The bar needs a positive duration and a positive maximum count before it is credited.
        assertTrue(config.getDuration() > 0 && config.getMaxCount() > 0);
        // Crediting the bar's own task key and amount counts as one bar reward.
        reward(null, config.getTaskKey(), MoneyType.GOLD, config.getRewardAmount()).ok();
        ProgressBarConfig after = Reply.of(ILuckyCatToBProgressBarConfigCallback.class, LuckyCatToBSDK::getProgressBarConfig).ok().arg(0);
        // The bar's current count goes up by exactly one.
        assertEquals(config.getCurrentCount() + 1, after.getCurrentCount());
        assertFalse(after.getTaskKey().isEmpty());
    }
}
