/*
 * Adapts a raw network listener to the progress-bar config callback. A successful JSON result is
 * turned into a ProgressBarConfig via ProgressBarConfig.extract and handed on, while failures pass
 * through with their code and message unchanged. A null target callback makes both methods no-ops,
 * and no thread switching happens here.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.sdk.luckycat.api.callback.ILuckyCatToBProgressBarConfigCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.ProgressBarConfig;

import org.json.JSONObject;

/**
 * 请求进度条配置的回调类
 */
public final class ProgressBarConfigRequestCallback implements IRequestNetworkCallback {

  final ILuckyCatToBProgressBarConfigCallback callback;

  public ProgressBarConfigRequestCallback(ILuckyCatToBProgressBarConfigCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onSuccess(JSONObject result) {
    // Checked before extract, so with no listener the result is never parsed.
    if (callback == null) {
      return;
    }
    ProgressBarConfig config = ProgressBarConfig.extract(result);
    callback.onSuccess(config);
  }

  @Override
  public void onFailed(int code, String msg) {
    if (callback == null) {
      return;
    }
    callback.onFailed(code, msg);
  }
}
