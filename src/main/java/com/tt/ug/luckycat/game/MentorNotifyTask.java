/*
 * Fetches mentor-notification data with a GET to the popup/mentor_notify path, parses the reply's
 * data object into MentorInfo and hands it to the MentorNotifyCallback on the main thread.
 * Failures carry no code or message: an empty body, a non-success reply, a missing data object and
 * a thrown error all end in a bare onFailed. The request and JSON parsing run synchronously on the
 * calling thread, and only the callback calls are posted to the main looper.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public final class MentorNotifyTask implements Runnable {
  /**
   * May be null; each posted delivery checks it, so a null callback silently drops the result.
   */
  MentorNotifyCallback callback;

  public MentorNotifyTask(final MentorNotifyCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // Main-looper handler used for every callback delivery in this method.
    Handler handler = new Handler(Looper.getMainLooper());
    try {
      LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
      String url = configManager.getApiBaseUrl() + "popup/mentor_notify";

      // 发起请求
      NetResponse response =
          LuckyCatConfigManager.getInstance().requestGet(20480, url, null);

      // 解析数据
      if (TextUtils.isEmpty(response.getContent())) {
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onFailed();
                }
              }
            });
      } else {
        // Invalid JSON throws here and is routed through the catch to onFailed.
        final JSONObject json = new JSONObject(response.getContent());
        if (!ResponseUtils.isSuccess(json)) {
          handler.post(
              new Runnable() {
                @Override
                public void run() {
                  int errorCode = json.optInt("err_no");
                  String errorMsg = json.optString("err_tips");
                  if (callback != null) {
                    callback.onFailed();
                  }
                }
              });
        } else {
          final JSONObject data = json.optJSONObject("data");
          // Success reply without a data object fails and returns before anything is posted for
          // parsing.
          if (data == null) {
            handler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    if (callback != null) {
                      callback.onFailed();
                    }
                  }
                });
            return;
          }
          handler.post(
              new Runnable() {
                @Override
                public void run() {
                  // MentorInfo.parse runs on the main thread inside the posted Runnable, rather
                  // than on the thread that made the request.
                  MentorInfo mentorInfo = MentorInfo.parse(data);
                  if (callback != null) {
                    callback.onSuccess(mentorInfo);
                  }
                }
              });
        }
      }
    } catch (final Throwable e) {
      // Throwable is caught so any error in building the URL, the request or parsing still ends in
      // one onFailed call.
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onFailed();
              }
            }
          });
    }
  }

  /**
   * Listener contract; failures are reported without detail, so listeners cannot tell the failure
   * cases apart.
   */
  public interface MentorNotifyCallback {
    void onSuccess(MentorInfo mentorInfo);

    void onFailed();
  }
}
