/*
 * Looks up the rit for a task key by posting it to the task/task_info path, and reports it as a
 * decimal string to the ITaskInfoCallback on the main thread. The request and parsing run
 * synchronously on the calling thread, and each outcome is posted to the main looper. An empty
 * body fails with 90001, a non-success reply forwards err_no and err_tips, a missing data object
 * or a rit of zero fails with -1, and any thrown error fails with 90003.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.ITaskInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public final class TaskInfoTask implements Runnable {
  /**
   * Sent as task_key; org.json drops a key whose value is null, so a null taskKey sends an empty
   * object.
   */
  private String taskKey;
  ITaskInfoCallback callback;

  public TaskInfoTask(String taskKey, final ITaskInfoCallback callback) {
    this.taskKey = taskKey;
    this.callback = callback;
  }

  @Override
  public void run() {
    Handler handler = new Handler(Looper.getMainLooper());
    try {
      LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
      String url = configManager.getApiBaseUrl() + "task/task_info";

      // 构建参数
      JSONObject params = new JSONObject();
      params.put("task_key", taskKey);

      // 发起请求
      NetResponse response =
          LuckyCatConfigManager.getInstance()
              .requestPostDefault(20480, url, params);

      // 解析数据
      if (TextUtils.isEmpty(response.getContent())) {
        // A null or empty body fails with 90001 without parsing.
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
        // Invalid JSON throws here and ends in the catch as 90003.
        final JSONObject json = new JSONObject(response.getContent());
        if (!ResponseUtils.isSuccess(json)) {
          handler.post(
              new Runnable() {
                @Override
                public void run() {
                  // opt reads give 0 and "" when the reply lacks these fields.
                  int errorCode = json.optInt("err_no");
                  String errorMsg = json.optString("err_tips");
                  if (callback != null) {
                    callback.onFailed(errorCode, errorMsg);
                  }
                }
              });
        } else {
          final JSONObject data = json.optJSONObject("data");
          // A success reply without data fails with -1 and returns before rit is read.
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
          // optLong yields 0 when rit is absent, so a missing and a zero rit both fail; e.g.
          // {"rit":945} gives onSuccess("945"), while {} gives onFailed(-1, ...).
          final long rit = data.optLong("rit");
          if (rit != 0L) {
            new Handler(Looper.getMainLooper())
                .post(
                    new Runnable() {
                      @Override
                      public void run() {
                        if (callback != null) {
                          callback.onSuccess(Long.toString(rit));
                        }
                      }
                    });
          } else {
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
          }
        }
      }
    } catch (final Throwable e) {
      // Throwable is caught so any error in the request or parsing is posted as onFailed(90003,
      // e.toString()).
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
}
