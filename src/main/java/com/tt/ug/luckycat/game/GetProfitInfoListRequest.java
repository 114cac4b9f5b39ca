/*
 * Fetches one page of income records filtered by profit type. The constructor stores the type,
 * page size and cursor, and run maps the type to a numeric income_type, builds the GET URL from
 * ApiUrls.walletRecordListUrl and passes it to LuckyCatSDK.executeGetByUrl. On success, each entry
 * of record_list becomes a ProfitInfo, and the list is delivered with has_more and the next
 * offset. SDK failures are forwarded unchanged, and an exception while starting the request is
 * posted to the main thread as onFailed(10002, "").
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetProfitInfoListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.ProfitInfo;
import com.bytedance.ug.sdk.luckycat.api.model.ProfitType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetProfitInfoListRequest implements Runnable {
    IGetProfitInfoListCallback profitInfoListCallback;
    private int pageSize;
    private String offset;
    private ProfitType profitType;

    /**
     * A null or empty offset is replaced with "0", so the first page is requested.
     */
    public GetProfitInfoListRequest(ProfitType profitType, int pageSize, String offset, IGetProfitInfoListCallback profitInfoListCallback) {
        this.profitInfoListCallback = profitInfoListCallback;
        this.pageSize = pageSize;
        this.offset = offset;
        if (TextUtils.isEmpty(this.offset)) {
            this.offset = "0";
        }
        this.profitType = profitType;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = ApiUrls.walletRecordListUrl;
            StringBuilder getUrl = new StringBuilder(url);

            getUrl.append("?");
            getUrl.append("income_type=");
            // Stays 0 when profitType is null or is a constant not listed below, so such a request
            // still sends income_type=0.
            int incomeTypeInt = 0;
            if (this.profitType != null) {
                // ALL maps to 3, RMB to 1 and GOLD to 2; for example, GOLD with pageSize 10 and no
                // offset gives "?income_type=2&num=10&offset=0".
                switch (this.profitType) {
                    case ALL:
                        incomeTypeInt = 3;
                        break;
                    case RMB:
                        incomeTypeInt = 1;
                        break;
                    case GOLD:
                        incomeTypeInt = 2;
                        break;
                    default:
                        break;
                }
            }
            getUrl.append(incomeTypeInt).append("&");
            getUrl.append("num=").append(pageSize).append("&");
            getUrl.append("offset=").append(offset);
            LuckyCatSDK.executeGetByUrl(getUrl.toString(), new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null && profitInfoListCallback != null) {
                        // Guards the record parsing: any exception inside, such as an entry that
                        // is not a JSON object, drops the whole page and reports onFailed(10002,
                        // "").
                        try {
                            String offset = jsonObject.optString("offset");
                            boolean hasMore = jsonObject.optBoolean("has_more");
                            JSONArray profitInfoJsonArray = jsonObject.optJSONArray("record_list");
                            List<ProfitInfo> profitInfoList = new ArrayList<ProfitInfo>();
                            // An absent record_list is a failure, while an empty array gives
                            // onSuccess with an empty list.
                            if (profitInfoJsonArray != null) {
                                for (int i = 0; i < profitInfoJsonArray.length(); i++) {
                                    JSONObject profitInfoJson = profitInfoJsonArray.getJSONObject(i);
                                    ProfitInfo profitInfo = new ProfitInfo();
                                    // Through the opt getters, missing numeric fields read as 0
                                    // and missing strings as empty strings.
                                    profitInfo.setAmount(profitInfoJson.optInt("reward_amount"));
                                    profitInfo.setDesc(profitInfoJson.optString("desc"));
                                    profitInfo.setTime(profitInfoJson.optLong("time"));
                                    String moneyTypeStr = profitInfoJson.optString("reward_type");
                                    String id = profitInfoJson.optString("income_record_id");
                                    profitInfo.setId(id);
                                    profitInfo.setTaskKey(profitInfoJson.optString("task_key"));
                                    MoneyType moneyType = MoneyTypeConverter.parseMoneyType(moneyTypeStr);
                                    // A reward_type that MoneyTypeConverter maps to null is stored
                                    // as GOLD, so every ProfitInfo delivered here carries a money
                                    // type.
                                    if (moneyType == null) {
                                        moneyType = MoneyType.GOLD;
                                    }
                                    profitInfo.setMoneyType(moneyType);
                                    profitInfoList.add(profitInfo);
                                }
                                profitInfoListCallback.onSuccess(profitInfoList, hasMore, offset);
                            } else {
                                profitInfoListCallback.onFailed(10002, "");
                            }
                        } catch (Throwable e) {
                            profitInfoListCallback.onFailed(10002, "");
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (profitInfoListCallback != null) {
                        profitInfoListCallback.onFailed(code, msg);
                    }
                }
            });
        } catch (final Throwable e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (profitInfoListCallback != null) {
                        profitInfoListCallback.onFailed(10002, "");
                    }
                }
            });

        }
    }
}
