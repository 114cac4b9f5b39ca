package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWithdrawInfoListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.WithdrawInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of withdrawal records. num is the page size and offset is the cursor returned
 * by the previous page.
 */
public final class WithdrawInfoListRequest implements Runnable {
    IGetWithdrawInfoListCallback callback;
    private int num;
    private String offset;

    public WithdrawInfoListRequest(int i, String str, IGetWithdrawInfoListCallback iGetWithdrawInfoListCallback) {
        this.callback = iGetWithdrawInfoListCallback;
        this.num = i;
        this.offset = str;
        // A null or empty offset starts from the first page and is sent as "0".
        if (TextUtils.isEmpty(this.offset)) {
            this.offset = "0";
        }
    }

    @Override
    public final void run() {
        // This handler is used only for a failure thrown while building or dispatching the
        // request, which it delivers on the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String str = ApiUrls.takeCashRecordListUrl;
            StringBuilder sb = new StringBuilder(str);
            sb.append("?");
            sb.append("num=");
            sb.append(this.num);
            sb.append("&");
            sb.append("offset=");
            sb.append(this.offset);
            LuckyCatSDK.executeGetByUrl(sb.toString(), new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject jSONObject) {
                    // A null body returns without calling the callback, so the caller receives
                    // neither success nor failure.
                    if (jSONObject == null || WithdrawInfoListRequest.this.callback == null) {
                        return;
                    }
                    try {
                        // The server's offset is handed back for the next call. Missing fields
                        // read as "" and false.
                        String optString = jSONObject.optString("offset");
                        boolean optBoolean = jSONObject.optBoolean("has_more");
                        JSONArray optJSONArray = jSONObject.optJSONArray("record_list");
                        List arrayList = new ArrayList();
                        // A missing record_list is failure 10002, while an empty array is success
                        // with an empty list.
                        if (optJSONArray != null) {
                            for (int i = 0; i < optJSONArray.length(); i++) {
                                JSONObject jSONObject2 = optJSONArray.getJSONObject(i);
                                WithdrawInfo withdrawInfo = new WithdrawInfo();
                                // Missing numbers read as 0 and missing strings as "", so a
                                // partial record is still added.
                                withdrawInfo.setAmount(jSONObject2.optInt("cash_amount"));
                                withdrawInfo.setReason(jSONObject2.optString("reason"));
                                withdrawInfo.setCreateTime(jSONObject2.optLong("create_time"));
                                withdrawInfo.setModifyTime(jSONObject2.optLong("modify_time"));
                                withdrawInfo.setStatus(jSONObject2.optInt("status"));
                                withdrawInfo.setType(jSONObject2.optInt("take_cash_type"));
                                withdrawInfo.setId(jSONObject2.optString("id"));
                                arrayList.add(withdrawInfo);
                            }
                            WithdrawInfoListRequest.this.callback.onSuccess(arrayList, optBoolean, optString);
                            return;
                        }
                        WithdrawInfoListRequest.this.callback.onFailed(10002, "");
                    } catch (Throwable th) {
                        Logger.debug("GetWithdrawInfoListRequest", th.getMessage(), th);
                        IGetWithdrawInfoListCallback iGetWithdrawInfoListCallback2 = WithdrawInfoListRequest.this.callback;
                        if (iGetWithdrawInfoListCallback2 != null) {
                            iGetWithdrawInfoListCallback2.onFailed(10002, "");
                        }
                    }
                }

                @Override
                public void onFailed(int i, String str) {
                    IGetWithdrawInfoListCallback iGetWithdrawInfoListCallback = WithdrawInfoListRequest.this.callback;
                    if (iGetWithdrawInfoListCallback != null) {
                        iGetWithdrawInfoListCallback.onFailed(i, str);
                    }
                }
            });
        } catch (Throwable unused) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (WithdrawInfoListRequest.this.callback != null) {
                        WithdrawInfoListRequest.this.callback.onFailed(10002, "");
                    }
                }
            });
        }
    }
}
