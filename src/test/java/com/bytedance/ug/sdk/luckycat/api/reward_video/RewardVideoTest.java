/*
 * Drives the reward-video flow end to end under Robolectric against the test SDK. Each test gets a
 * schema from the server or writes one. `play` then passes it to `LuckyCatSDK.goReward` with a
 * `Host` callback and waits through `TestSdk.await` until `Host` holds either a success payload or
 * a failure code. `Host` records what the SDK reports and also answers the SDK's request for the
 * expected reward. Whether it attaches a token extra there decides whether the run can finish.
 * `gold` reads the wallet through the SDK's own POST helper and gives the before and after balance
 * for the done-dialog test.
 */
package com.bytedance.ug.sdk.luckycat.api.reward_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskExtraCallback;
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra;
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult;
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView;
import com.tt.ug.luckycat.game.CommonDoneDialog;
import com.tt.ug.luckycat.game.CommonDoneModel;
import com.tt.ug.luckycat.game.LuckyCatConfigManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import testsupport.Reply;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Starts the test SDK before each test; the activity is built afterwards and is the one
        // every call in the test passes to the SDK.
        TestSdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The host's side of goReward: the video's events, the expected reward it is offered, the end. */
    static final class Host extends IGoRewardCallback {
        /**
         * Every code from `onRewardEvent`, in arrival order; the first test compares the whole
         * list, so an extra, missing or reordered event fails it.
         */
        final List<Integer> events = new ArrayList<>();
        /**
         * The `TaskExtra` the SDK put under "cpm" in the context map, kept so tests can check its
         * slot id and cpm after the run.
         */
        TaskExtra offered;
        JSONObject success;
        /**
         * Null until `onFail` runs; `ended` treats either this or `success` being set as the end
         * of the flow.
         */
        Integer failCode;
        /**
         * When false, the offered `TaskExtra` goes back without a token extra; the failure test
         * expects that run to end with code -102.
         */
        boolean giveToken = true;

        @Override
        public void onRewardEvent(int event) {
            events.add(event);
        }

        @Override
        public void provideExpectReward(Map<String, ?> context, ITaskExtraCallback callback) {
            offered = (TaskExtra) context.get("cpm");
            if (giveToken) {
                offered.setTokenExtra(new JSONObject());
            }
            // The same object the SDK offered is handed back, with or without the token set above,
            // so the callback is invoked on both paths.
            callback.setTaskExtra(offered);
        }

        @Override
        public void onSuccess(JSONObject extra, IExposeView view) {
            success = extra;
        }

        @Override
        public void onFail(int code, String msg) {
            failCode = code;
        }

        boolean ended() {
            return success != null || failCode != null;
        }
    }

    /**
     * Returns only once `ended` holds, so callers can read `events`, `offered`, `success` and
     * `failCode` without further waiting.
     */
    private Host play(String schema, boolean giveToken) throws Exception {
        Host host = new Host();
        host.giveToken = giveToken;
        LuckyCatSDK.goReward(activity, new SchemaModel.Builder().setUrl(schema).build(), host);
        TestSdk.await(host::ended);
        return host;
    }

    /**
     * Posts an empty JSON body to the wallet info path under the configured API base URL and reads
     * `gold` from the reply's first argument.
     */
    private long gold() throws Exception {
        JSONObject data = Reply.of(IRequestNetworkCallback.class, cb -> LuckyCatSDK.executePostByUrl(
                LuckyCatConfigManager.getInstance().getApiBaseUrl() + "wallet/inner/info", new JSONObject(), cb)).ok().arg(0);
        return data.getLong("gold");
    }

    @Test
    public void rewardVideoTaskPaysTheCpmTheServerReturned() throws Exception {
        // A UUID makes the task key unique to this run, so no earlier reward on the same key can
        // affect the result.
        String key = "v_" + UUID.randomUUID() + "_custom_task_excitation";
        Reply check = Reply.of(ICheckRewardCallback.class, cb -> LuckyCatSDK.checkTaskReward(key, cb)).ok();
        String schema = ((CheckRewardResult) check.arg(0)).getSchema();
        // The server's schema must carry this run's task key and slot 900003; the same schema is
        // then passed to `play`.
        assertTrue(schema, schema.startsWith("intent://start_reward_video?task_key=" + key + "&rit_id=900003"));

        Host host = play(schema, true);
        // load, show, complete, reward verified, close
        assertEquals(List.of(1, 3, 5, 2, 7), host.events);
        assertEquals("900003", host.offered.getRitId());
        assertTrue(host.offered.getCpm() >= 500);
        // The cpm read from return_value went back in mcp; the server pays a tenth of it.
        assertEquals("gold", host.success.getString("reward_type"));
        // Worked example: an offered cpm of 500 must come back as `reward_amount` 50.
        assertEquals(host.offered.getCpm() / 10, host.success.getInt("reward_amount"));
    }

    @Test
    public void rewardVideoEndsInAFailureWhenItCannotCompleteTheTask() throws Exception {
        // No token from the host for the cpm report.
        String key = "v_" + UUID.randomUUID() + "_custom_task_excitation";
        // Three separate runs, each expected to end in `onFail` with the given code rather than in
        // `onSuccess`.
        assertEquals(Integer.valueOf(-102),
                play("intent://start_reward_video?task_key=" + key + "&rit_id=900003", false).failCode);
        // A task the server rewards by itself (custom_reward_type 0) is not completed here.
        Host auto = play("intent://start_reward_video?task_key=treasure_excitation&rit_id=900005", true);
        assertEquals(Integer.valueOf(-1), auto.failCode);
        // No slot.
        assertEquals(Integer.valueOf(-1), play("intent://start_reward_video?task_key=" + key + "&rit_id=", true).failCode);
    }

    @Test
    public void doneDialogsVideoPaysTheAdTask() throws Exception {
        long before = gold();
        CommonDoneDialog dialog = new CommonDoneDialog(activity);
        // The dialog is built from a model and its button is clicked. No `goReward` callback is
        // involved, so the wallet balance is the only evidence of payment.
        dialog.showWithModel(new CommonDoneModel(0, "", "gold", 50, true, 100, 900005, "redpack_excitation",
                "", "", "", "", "", "", "", "", 0, 0));
        dialog.findViewById(R.id.pangrowth_tv_dialog_common_done_btn).performClick();
        TestSdk.await(() -> {
            try {
                // A failed balance request is rethrown unchecked instead of returning false, so it
                // is never mistaken for a balance that has not updated yet.
                return gold() == before + 100;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
