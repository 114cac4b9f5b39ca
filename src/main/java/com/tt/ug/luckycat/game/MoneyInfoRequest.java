/*
 * Fetches wallet balances for one or both money types from the wallet info URL through LuckyCatSDK
 * and turns reward_data_list into MoneyInfo objects for an IGetWalletInfoCallback. The constructor
 * fixes the reward_type_list query value. run() only starts the request, and the SDK's network
 * callback does the parsing and calls the wallet callback directly. Only a synchronous failure
 * while starting the request is posted to the main looper.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWalletInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyInfo;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MoneyInfoRequest implements Runnable {
    IGetWalletInfoCallback callback;
    private String rewardTypes;

    /**
     * RMB maps to "rmb" and GOLD to "gold"; any other value, null included, asks for both as
     * "rmb,gold".
     */
    public MoneyInfoRequest(MoneyType moneyType, IGetWalletInfoCallback callback) {
        this.callback = callback;
        if (moneyType == MoneyType.RMB) {
            this.rewardTypes = "rmb";
        } else if (moneyType == MoneyType.GOLD) {
            this.rewardTypes = "gold";
        } else {
            this.rewardTypes = "rmb,gold";
        }
    }

    @Override
    public final void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            StringBuilder url = new StringBuilder(ApiUrls.walletInfoUrl);
            url.append("?");
            url.append("reward_type_list=");
            url.append(this.rewardTypes);
            // With MoneyType.GOLD the request URL is walletInfoUrl?reward_type_list=gold.
            LuckyCatSDK.executeGetByUrl(url.toString(), new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A null response with a callback present is reported as failure 10002 with an
                    // empty message; with no callback, nothing happens.
                    if (response == null || MoneyInfoRequest.this.callback == null) {
                        IGetWalletInfoCallback walletCallback = MoneyInfoRequest.this.callback;
                        if (walletCallback != null) {
                            walletCallback.onFailed(10002, "");
                            return;
                        }
                        return;
                    }
                    try {
                        JSONArray rewardList = response.optJSONArray("reward_data_list");
                        List moneyInfos = new ArrayList();
                        // If reward_data_list is absent, rewardList is null and length() throws,
                        // which the catch below turns into onFailed(10002, "").
                        for (int i = 0; i < rewardList.length(); i++) {
                            MoneyInfo moneyInfo = new MoneyInfo();
                            JSONObject entry = rewardList.getJSONObject(i);
                            String rewardType = entry.optString("reward_type");
                            // A missing reward_amount becomes 0.
                            int amount = entry.optInt("reward_amount");
                            moneyInfo.setMoneyType(MoneyTypeConverter.parseMoneyType(rewardType));
                            moneyInfo.setCurrentMoney(amount);
                            moneyInfos.add(moneyInfo);
                        }
                        MoneyInfoRequest.this.callback.onSuccess(moneyInfos);
                    } catch (Throwable unused) {
                        MoneyInfoRequest.this.callback.onFailed(10002, "");
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    IGetWalletInfoCallback walletCallback = MoneyInfoRequest.this.callback;
                    if (walletCallback != null) {
                        walletCallback.onFailed(code, msg);
                    }
                }
            });
        } catch (Throwable unused) {
            // Only exceptions thrown while building the URL or starting the request reach this
            // path.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (MoneyInfoRequest.this.callback != null) {
                        MoneyInfoRequest.this.callback.onFailed(10002, "");
                    }
                }
            });
        }
    }
}
