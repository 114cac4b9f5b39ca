/*
 * Reports a completed reward task to the server and returns the credited reward. run copies fields
 * of the RewardTask into a JSON body and POSTs it to ApiUrls.commonTaskAckUrl through
 * LuckyCatSDK.executePostByUrl. On success, it builds a RewardMoney from the reply's reward_amount
 * and reward_type and passes it, together with the reply's id, to the IGetRewardTaskCallback. SDK
 * failures pass through unchanged, and an exception while building or starting the request is
 * posted to the main thread with ApiUrls.specialErrorCode.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;
import com.bytedance.ug.sdk.luckycat.api.model.RewardTask;

import org.json.JSONObject;

public final class SubmitRewardTaskRequest implements Runnable {
    IGetRewardTaskCallback rewardTaskCallback;
    private RewardTask rewardTask;

    public SubmitRewardTaskRequest(RewardTask rewardTask, IGetRewardTaskCallback rewardTaskCallback) {
        this.rewardTaskCallback = rewardTaskCallback;
        this.rewardTask = rewardTask;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = ApiUrls.commonTaskAckUrl;
            StringBuilder postUrl = new StringBuilder(url);
            JSONObject params = new JSONObject();
            // A null rewardTask throws here, and a null RewardMoney throws below; both end in the
            // catch path. The id key is sent only when the id is non-empty.
            if (!TextUtils.isEmpty(rewardTask.getId())) {
                params.put("id", rewardTask.getId());
            }
            // task_key, task_category, reward_amount, reward_type and profit_desc are put on every
            // request; org.json removes a key whose value is null, so a null value leaves that key
            // out of the body instead of sending null.
            params.put("task_key", rewardTask.getTaskKey());
            params.put("task_category", rewardTask.getTaskCategory());
            RewardMoney rewardMoney = rewardTask.getRewardMoney();
            params.put("reward_amount", rewardMoney.getAmount());
            params.put("reward_type", MoneyTypeConverter.moneyTypeToString(rewardMoney.getMoneyType()));
            params.put("profit_desc", rewardTask.getProfitDesc());
            // biz_data and extra are optional and are left out when null or empty, so the server
            // sees no key rather than an empty string.
            if (!TextUtils.isEmpty(rewardTask.getBizData())) {
                params.put("biz_data", rewardTask.getBizData());
            }

            if (!TextUtils.isEmpty(rewardTask.getExtra())) {
                params.put("extra", rewardTask.getExtra());
            }
            LuckyCatSDK.executePostByUrl(postUrl.toString(), params,
                    new IRequestNetworkCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (jsonObject != null && rewardTaskCallback != null) {
                                int rewardAmount = jsonObject.optInt("reward_amount");
                                String moneyTypeStr = jsonObject.optString("reward_type");
                                // Unlike the profit list, no GOLD fallback is applied here, so
                                // whatever parseMoneyType returns, possibly null, goes into the
                                // RewardMoney.
                                MoneyType moneyType = MoneyTypeConverter.parseMoneyType(moneyTypeStr);
                                RewardMoney rewardMoney = new RewardMoney();
                                rewardMoney.setMoneyType(moneyType);
                                rewardMoney.setAmount(rewardAmount);
                                // The reply's id becomes the transaction id and is an empty string
                                // when absent; a missing reward_amount gives 0.
                                String transactionId = jsonObject.optString("id");
                                rewardTaskCallback.onSuccess(transactionId, rewardMoney);
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            if (rewardTaskCallback != null) {
                                rewardTaskCallback.onFailed(code, msg);
                            }
                        }
                    });
        } catch (final Throwable e) {
            // Uses ApiUrls.specialErrorCode rather than the 10002 used by the other SDK-based
            // requests.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (rewardTaskCallback != null) {
                        rewardTaskCallback.onFailed(ApiUrls.specialErrorCode, "");
                    }
                }
            });

        }
    }
}
