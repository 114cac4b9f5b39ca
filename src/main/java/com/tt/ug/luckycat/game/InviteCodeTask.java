/*
 * Posts an invite code to the invite-code URL and converts the reply's reward_amount and
 * reward_type into a RewardMoney for the IPostInviteCodeCallback. The request goes through
 * LuckyCatSDK.executePostByUrl, whose listener forwards results straight to the callback without
 * switching threads. Only an exception thrown while building the body or starting the request is
 * posted to the main looper, as failure 10002.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IPostInviteCodeCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;

import org.json.JSONObject;

public final class InviteCodeTask implements Runnable {
  IPostInviteCodeCallback callback;

  private String inviteCode;

  public InviteCodeTask(String inviteCode, IPostInviteCodeCallback callback) {
    this.callback = callback;
    this.inviteCode = inviteCode;
  }

  @Override
  public void run() {
    Handler handler = new Handler(Looper.getMainLooper());
    try {
      String url = ApiUrls.postInviteCodeUrl;
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("invite_code", inviteCode);
      // The outcome arrives through this listener rather than a return value; run itself reports
      // nothing unless building or starting the request throws.
      LuckyCatSDK.executePostByUrl(
          url,
          jsonObject,
          new IRequestNetworkCallback() {
            @Override
            public void onSuccess(JSONObject result) {
              // A null result fails with 10002 and an empty message; otherwise missing fields fall
              // back to amount 0 and type "" before MoneyTypeConverter maps the type.
              if (result != null && callback != null) {
                int amount = result.optInt("reward_amount");
                String rewardType = result.optString("reward_type");
                MoneyType moneyType = MoneyTypeConverter.parseMoneyType(rewardType);
                RewardMoney money = new RewardMoney();
                money.setMoneyType(moneyType);
                money.setAmount(amount);
                callback.onSuccess(money);
              } else if (callback != null) {
                callback.onFailed(10002, "");
              }
            }

            @Override
            public void onFailed(int code, String msg) {
              if (callback != null) {
                // SDK failures are passed on with their own code and message, unchanged.
                callback.onFailed(code, msg);
              }
            }
          });

    } catch (Throwable e) {
      // Reached only when building the body or calling executePostByUrl throws; the failure is
      // posted to the main thread with code 10002.
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onFailed(10002, "");
              }
            }
          });
    }
  }
}
