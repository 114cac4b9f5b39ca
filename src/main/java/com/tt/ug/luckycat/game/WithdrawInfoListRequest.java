/*
 * Fetches one page of withdrawal records from the take-cash record list URL through LuckyCatSDK
 * and converts record_list into WithdrawInfo objects for an IGetWithdrawInfoListCallback. The
 * constructor fixes page size and offset. run() starts the request, and the SDK's network callback
 * parses the page and reports it with has_more and the next offset. A caller gets the next page by
 * passing that offset into a new request. Only a failure while starting the request is posted to
 * the main looper.
 */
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

public final class WithdrawInfoListRequest implements Runnable {
    IGetWithdrawInfoListCallback callback;
    /**
     * Page size, appended to the query as given with no range check.
     */
    private int num;
    private String offset;

    /**
     * A null or empty offset becomes "0", so the first page can be asked for with offset null.
     */
    public WithdrawInfoListRequest(int num, String offset, IGetWithdrawInfoListCallback callback) {
        this.callback = callback;
        this.num = num;
        this.offset = offset;
        if (TextUtils.isEmpty(this.offset)) {
            this.offset = "0";
        }
    }

    @Override
    public final void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = ApiUrls.takeCashRecordListUrl;
            StringBuilder urlBuilder = new StringBuilder(url);
            urlBuilder.append("?");
            urlBuilder.append("num=");
            urlBuilder.append(this.num);
            urlBuilder.append("&");
            urlBuilder.append("offset=");
            urlBuilder.append(this.offset);
            // Example: num 20 and offset null give takeCashRecordListUrl?num=20&offset=0.
            LuckyCatSDK.executeGetByUrl(urlBuilder.toString(), new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Unlike the other withdraw requests, a null response returns silently with no
                    // callback call even when a callback is set.
                    if (response == null || WithdrawInfoListRequest.this.callback == null) {
                        return;
                    }
                    try {
                        // A missing offset yields "" and a missing has_more yields false.
                        String nextOffset = response.optString("offset");
                        boolean hasMore = response.optBoolean("has_more");
                        JSONArray recordList = response.optJSONArray("record_list");
                        List withdrawInfos = new ArrayList();
                        // An empty record_list gives onSuccess with an empty list, while an absent
                        // one falls through to onFailed(10002, "").
                        if (recordList != null) {
                            for (int i = 0; i < recordList.length(); i++) {
                                JSONObject record = recordList.getJSONObject(i);
                                WithdrawInfo withdrawInfo = new WithdrawInfo();
                                withdrawInfo.setAmount(record.optInt("cash_amount"));
                                withdrawInfo.setReason(record.optString("reason"));
                                // Times are read as longs and become 0 when absent.
                                withdrawInfo.setCreateTime(record.optLong("create_time"));
                                withdrawInfo.setModifyTime(record.optLong("modify_time"));
                                withdrawInfo.setStatus(record.optInt("status"));
                                withdrawInfo.setType(record.optInt("take_cash_type"));
                                withdrawInfo.setId(record.optString("id"));
                                withdrawInfos.add(withdrawInfo);
                            }
                            WithdrawInfoListRequest.this.callback.onSuccess(withdrawInfos, hasMore, nextOffset);
                            return;
                        }
                        WithdrawInfoListRequest.this.callback.onFailed(10002, "");
                    } catch (Throwable t) {
                        // Parsing failures, such as a non-object element in record_list, are
                        // logged under this tag and reported as 10002 with an empty message.
                        Logger.debug("GetWithdrawInfoListRequest", t.getMessage(), t);
                        IGetWithdrawInfoListCallback listCallback = WithdrawInfoListRequest.this.callback;
                        if (listCallback != null) {
                            listCallback.onFailed(10002, "");
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    // SDK failures pass through with their own code and message.
                    IGetWithdrawInfoListCallback listCallback = WithdrawInfoListRequest.this.callback;
                    if (listCallback != null) {
                        listCallback.onFailed(code, msg);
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
