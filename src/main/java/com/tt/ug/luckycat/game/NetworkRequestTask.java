/*
 * Performs a generic HTTP call described by url, method, a params JSON string and a content type,
 * and delivers the raw body or an error to RequestCallback on the main thread. For GET, the params
 * plus the common LuckyCat params are appended to the query string; for POST with contentType
 * "json", the params string alone is parsed and sent as the JSON body. The URL must pass
 * SchemaValidator.isHttpUrl before any parsing or request happens, and every outcome is posted
 * through one main-looper Handler.
 */
package com.tt.ug.luckycat.game;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 执行网络请求，结果回调到主线程
 * */
public final class NetworkRequestTask implements Runnable {
  /**
   * May be null; all deliveries check it first.
   */
  RequestCallback callback;
  private final String method;
  private final String url;
  /**
   * JSON object text; null or empty means no caller parameters.
   */
  private final String params;
  /**
   * Only the exact, case-sensitive value "json" enables the POST branch.
   */
  private final String contentType;

  public NetworkRequestTask(
      final String url,
      final String method,
      final String params,
      final String contentType,
      final RequestCallback callback) {
    this.url = url;
    this.method = method;
    this.params = params;
    this.contentType = contentType;
    this.callback = callback;
  }

  @Override
  public void run() {
    Handler handler = new Handler(Looper.getMainLooper());
    try {
      String method = this.method;
      String url = this.url;
      String params = this.params;
      NetResponse response = NetResponse.DEFAULT;
      // A URL that is not http fails with 90004 and returns before params are parsed.
      if (!SchemaValidator.isHttpUrl(url)) {
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onFailed(90004, "request_not_http");
                }
              }
            });
        return;
      }

      if (!SchemaValidator.isHttpUrl(url)) {
        return;
      }
      Uri uri = Uri.parse(url);
      // 参数转换成Map
      Map<String, String> queryParams = null;
      // Non-empty params must be JSON object text; invalid text throws and ends as failure 90003.
      if (!TextUtils.isEmpty(params)) {
        JSONObject jsonParams = new JSONObject(params);
        queryParams = JsonMapUtils.jsonToMap(jsonParams);
      } else {
        queryParams = new HashMap<>();
      }
      // Common LuckyCat params are added to the same map, so for GET they are sent together with
      // the caller's params.
      LuckyCatConfigManager.getInstance().addLuckyCatParams(queryParams, true);
      // The method is compared after toLowerCase, so "GET" and "get" both match; a null method
      // throws here and ends as 90003.
      if (method.toLowerCase().equals("get")) {
        Uri.Builder uriBuilder = uri.buildUpon();
        if (queryParams != null && !queryParams.isEmpty()) {
          // Keys with empty names are skipped, so params {"page":"2","":"x"} contribute only
          // page=2 to the query string, besides the common params.
          for (String key : queryParams.keySet()) {
            if (!TextUtils.isEmpty(key)) {
              // jsonToMap has already turned every value into text.
              uriBuilder.appendQueryParameter(key, queryParams.get(key));
            }
          }
        }
        response =
            LuckyCatConfigManager.getInstance()
                .requestGet(20480, uriBuilder.build().toString(), null);
      } else if (method.toLowerCase().equals("post") && "json".equals(this.contentType)) {
        JSONObject jsonParams = null;
        if (TextUtils.isEmpty(params)) {
          jsonParams = new JSONObject();
        } else {
          jsonParams = new JSONObject(params);
        }
        response =
            LuckyCatConfigManager.getInstance()
                .requestPostDefault(20480, url, jsonParams);
      }

      // Final copy so the anonymous Runnables below can capture the response.
      final NetResponse finalResponse = response;
      if (response == null) {
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onFailed(90001, "response_empty");
                }
              }
            });
        return;
      }
      // Success hands over the body string unchanged; failure passes the response's code and its
      // message, with a null message replaced by "".
      if (response.isSuccess()) {
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onSuccess(finalResponse.getContent());
                }
              }
            });
      } else {
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onFailed(
                      finalResponse.getCode(),
                      finalResponse.getMsg() != null ? finalResponse.getMsg() : "");
                }
              }
            });
      }
    } catch (final Throwable e) {
      // Throwable is caught so parse and request errors become onFailed(90003, e.toString()) on
      // the main thread.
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
   * Listener contract; each run that passes the http check delivers exactly one of these calls.
   */
  public interface RequestCallback {
    void onSuccess(String content);

    void onFailed(int code, String msg);
  }
}
