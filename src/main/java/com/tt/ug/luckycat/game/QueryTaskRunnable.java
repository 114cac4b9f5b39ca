/*
 * Posts a strategy-task query built from QueryTaskParams to the strategy task info URL and turns
 * the reply's reward fields into a RewardMoney for the IQueyTaskCallback. Request results reach
 * the callback directly from the LuckyCatSDK.executePostByUrl listener, on whatever thread that
 * listener is called. Only an exception raised while building the body or starting the request is
 * posted to the main looper, with ApiUrls.specialErrorCode.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IQueyTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.QueryTaskParams;
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;

import org.json.JSONObject;

public final class QueryTaskRunnable implements Runnable {

  /**
   * Must be non-null with a non-null original reward money; both are dereferenced in run, and a
   * NullPointerException there ends as the specialErrorCode failure.
   */
  private QueryTaskParams queryParams;
  IQueyTaskCallback callback;

  public QueryTaskRunnable(QueryTaskParams queryTaskParams, IQueyTaskCallback queryTaskCallback) {
    callback = queryTaskCallback;
    queryParams = queryTaskParams;
  }

  @Override
  public void run() {
    Handler handler = new Handler(Looper.getMainLooper());
    try {
      StringBuilder url = new StringBuilder(ApiUrls.strategyTaskInfoUrl);
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("task_key", queryParams.getTaskKey());
      jsonObject.put("task_category", queryParams.getTaskCategory());
      RewardMoney originalMoney = queryParams.getOriginalRewardMoney();
      // Amount and type come from the original reward money; the type is sent as the string that
      // MoneyTypeConverter.moneyTypeToString gives, the inverse direction of parseMoneyType used
      // on the reply.
      jsonObject.put("reward_amount", originalMoney.getAmount());
      jsonObject.put("reward_amount_max", queryParams.getMaxRewardAmount());
      MoneyType moneyType = originalMoney.getMoneyType();
      jsonObject.put("reward_type", MoneyTypeConverter.moneyTypeToString(moneyType));
      jsonObject.put("strategy", queryParams.getStrategy());

      // Optional fields are sent only when non-empty, so null or "" leaves the key out of the
      // body.
      if (!TextUtils.isEmpty(queryParams.getAdRit())) {
        jsonObject.put("ad_rit", queryParams.getAdRit());
      }
      if (!TextUtils.isEmpty(queryParams.getBizData())) {
        jsonObject.put("biz_data", queryParams.getBizData());
      }
      if (!TextUtils.isEmpty(queryParams.getExtra())) {
        jsonObject.put("extra", queryParams.getExtra());
      }

      LuckyCatSDK.executePostByUrl(
          url.toString(),
          jsonObject,
          new IRequestNetworkCallback() {
            @Override
            public void onSuccess(JSONObject result) {
              // A null result fails with 10002 and an empty message; otherwise a missing
              // reward_amount gives 0 and a missing reward_type gives "" before conversion.
              if (result != null && callback != null) {
                int amount = result.optInt("reward_amount");
                String rewardType = result.optString("reward_type");
                MoneyType moneyType = MoneyTypeConverter.parseMoneyType(rewardType);
                RewardMoney money = new RewardMoney();
                money.setMoneyType(moneyType);
                money.setAmount(amount);
                String id = result.optString("id");
                if (callback != null) {
                  callback.onSuccess(money);
                }
              } else if (callback != null) {
                callback.onFailed(10002, "");
              }
            }

            @Override
            public void onFailed(int code, String error) {
              if (callback != null) {
                callback.onFailed(code, error);
              }
            }
          });
    } catch (Throwable e) {
      // Only failures thrown before or while calling executePostByUrl get here; they are posted to
      // the main thread.
      handler.post(
          new Runnable() {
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
