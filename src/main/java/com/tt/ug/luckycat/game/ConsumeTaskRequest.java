/*
 * Sends the acknowledgement of a consume task as a JSON POST through the LuckyCat SDK and turns
 * the response into a transaction id and a RewardMoney. run builds the body from the ConsumeTask,
 * converting the money type to its string form with MoneyTypeConverter. The response is converted
 * back the same way. Server failures go straight to the callback. A throw while the body is built,
 * or from the call that sends it, is posted to the main looper instead. A null callback makes the
 * request run with no result delivered.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IConsumeTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.ConsumeTask;
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;

import org.json.JSONObject;

/**
 * Acknowledges a consume task (the user spends gold or cash) and returns the transaction id with
 * the amount debited. Same request as SubmitRewardTaskRequest, on the consume endpoint.
 */
public final class ConsumeTaskRequest implements Runnable {
    /**
     * Package-private and read by the anonymous callbacks below. A null callback drops every
     * outcome.
     */
    IConsumeTaskCallback callback;
    private ConsumeTask consumeTask;

    public ConsumeTaskRequest(ConsumeTask consumeTask, IConsumeTaskCallback callback) {
        this.consumeTask = consumeTask;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null task or reward money throws below; the catch reports 10002 on the main looper
        // before any request is sent.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            JSONObject params = new JSONObject();
            // The id, biz_data and extra keys are sent only when they are non-empty. The other
            // keys are always put.
            if (!TextUtils.isEmpty(consumeTask.getId())) {
                params.put("id", consumeTask.getId());
            }
            params.put("task_key", consumeTask.getTaskKey());
            params.put("task_category", consumeTask.getTaskCategory());
            RewardMoney rewardMoney = consumeTask.getRewardMoney();
            params.put("reward_amount", rewardMoney.getAmount());
            params.put("reward_type", MoneyTypeConverter.moneyTypeToString(rewardMoney.getMoneyType()));
            // With org.json, putting a null value removes the key, so a null profit description
            // leaves the key out.
            params.put("profit_desc", consumeTask.getProfitDesc());
            if (!TextUtils.isEmpty(consumeTask.getBizData())) {
                params.put("biz_data", consumeTask.getBizData());
            }
            if (!TextUtils.isEmpty(consumeTask.getExtra())) {
                params.put("extra", consumeTask.getExtra());
            }
            LuckyCatSDK.executePostByUrl(ApiUrls.consumeTaskAckUrl, params, new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // A success with a null body calls nothing, so the caller gets no result at
                    // all.
                    if (jsonObject != null && callback != null) {
                        RewardMoney consumed = new RewardMoney();
                        // The type and amount come from the response, not from the task that was
                        // sent.
                        consumed.setMoneyType(MoneyTypeConverter.parseMoneyType(jsonObject.optString("reward_type")));
                        consumed.setAmount(jsonObject.optInt("reward_amount"));
                        callback.onSuccess(jsonObject.optString("id"), consumed);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            });
        } catch (final Throwable e) {
            // The handler is created before the try, so this failure is always reported on the
            // main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed(ApiUrls.specialErrorCode, "");
                    }
                }
            });
        }
    }
}
