/*
 * Fetches widget entry data with a GET to the widget/entry path and hands the reply's data JSON
 * object, unparsed, to an IRequestNetworkCallback on the main thread. The request and JSON parsing
 * run synchronously on the calling thread, and every outcome is posted through the main looper. An
 * empty body fails with 90001, a non-success reply forwards err_no and err_tips, a missing data
 * object fails with 90002, and any thrown error fails with 90003 and the exception text.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public final class WidgetEntryTask implements Runnable {
  /**
   * May be null; each posted delivery checks it first.
   */
  IRequestNetworkCallback callback;

  public WidgetEntryTask(final IRequestNetworkCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    Handler handler = new Handler(Looper.getMainLooper());
    try {
      LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
      String url = configManager.getApiBaseUrl() + "widget/entry";

      // 发起请求
      NetResponse response =
          LuckyCatConfigManager.getInstance().requestGet(20480, url, null);

      // 解析数据
      if (TextUtils.isEmpty(response.getContent())) {
        // A null or empty body fails before any JSON parsing.
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onFailed(90001, "response_empty");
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
          // The data object is passed on as-is, so parsing it is left to the listener.
          if (data != null) {
            new Handler(Looper.getMainLooper())
                .post(
                    new Runnable() {
                      @Override
                      public void run() {
                        if (callback != null) {
                          callback.onSuccess(data);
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
                          callback.onFailed(90002, "data_empty");
                        }
                      }
                    });
          }
        }
      }
    } catch (final Throwable e) {
      // Throwable is caught so any failure still reaches the listener, on the main thread, with
      // the exception text.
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
