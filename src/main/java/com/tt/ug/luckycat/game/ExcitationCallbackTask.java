/*
 * Sends the task key, merged into the caller's JSON params, to the callback/excitation path and
 * turns the JSON reply into either an ExcitationData or an error for the ExcitationCallback. The
 * request and the parsing run synchronously on whatever thread calls run, while each callback
 * invocation is posted to the main looper. An empty body, a non-success reply, a missing data
 * object and a thrown error each end in onFailed with their own code.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public final class ExcitationCallbackTask implements Runnable {
  /**
   * Caller's JSONObject, written to in place by run: task_key is added to it, and a null value is
   * first replaced with a new empty object.
   */
  private JSONObject params;
  private String taskKey;
  /**
   * May be null; every delivery below checks it before calling, so a null callback just drops the
   * result.
   */
  ExcitationCallback callback;

  public ExcitationCallbackTask(String taskKey, JSONObject params, ExcitationCallback callback) {
    this.taskKey = taskKey;
    this.callback = callback;
    this.params = params;
  }

  @Override
  public void run() {
    // Handler bound to the main looper, so results reach listeners on the UI thread whichever
    // thread ran the request.
    Handler handler = new Handler(Looper.getMainLooper());
    try {
      LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
      String url = configManager.getApiBaseUrl() + "callback/excitation";

      // 构建参数
      if (params == null) {
        params = new JSONObject();
      }
      // put replaces any task_key already in params, so the constructor's taskKey always wins over
      // a caller-supplied value.
      params.put("task_key", taskKey);

      // 发起请求
      NetResponse response =
          LuckyCatConfigManager.getInstance()
              .requestPostDefault(20480, url, params);

      // 解析数据
      if (TextUtils.isEmpty(response.getContent())) {
        // TextUtils.isEmpty is true for both a null and an empty body; either fails with 90001
        // before any JSON parsing is tried.
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onFailed(90001, "response empty");
                }
              }
            });
      } else {
        // A body that is not valid JSON throws here, and the outer catch turns that into failure
        // 90003 with the exception text.
        final JSONObject json = new JSONObject(response.getContent());
        if (!ResponseUtils.isSuccess(json)) {
          handler.post(
              new Runnable() {
                @Override
                public void run() {
                  // Read with opt, so a reply lacking these fields reports code 0 and an empty
                  // message.
                  int errorCode = json.optInt("err_no");
                  String errorMsg = json.optString("err_tips");
                  if (callback != null) {
                    callback.onFailed(errorCode, errorMsg);
                  }
                }
              });
        } else {
          final JSONObject data = json.optJSONObject("data");
          // A success reply without a data object fails with -1 and returns before any reward
          // fields are read.
          if (data == null) {
            new Handler(Looper.getMainLooper())
                .post(
                    new Runnable() {
                      @Override
                      public void run() {
                        if (callback != null) {
                          callback.onFailed(-1, "rit id is empty");
                        }
                      }
                    });
            return;
          }
          // Defaults apply when fields are absent: rit becomes 0 and custom_reward_type becomes 1;
          // a rit of 0 is still reported as success, as the string "0".
          final long rit = data.optLong("rit", 0L);
          final int customRewardType = data.optInt("custom_reward_type", 1);
          final String rewardType = data.optString("reward_type");
          // cpm is computed on the calling thread before posting, so an exception from it lands in
          // the catch below and yields 90003.
          final int cpm = RewardUtils.parseReturnValue(data);
          new Handler(Looper.getMainLooper())
              .post(
                  new Runnable() {
                    @Override
                    public void run() {
                      if (callback != null) {
                        callback.onSuccess(
                            new ExcitationData(
                                Long.toString(rit), cpm, customRewardType, rewardType));
                      }
                    }
                  });
        }
      }
    } catch (final Throwable e) {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onFailed(90003, e.toString());
              }
            }
          });
    }
  }

  /**
   * Listener for one run: each path above posts exactly one of these two calls to the main thread.
   */
  public interface ExcitationCallback {
    void onSuccess(ExcitationData result);

    void onFailed(int errorCode, String errorMsg);
  }
}
