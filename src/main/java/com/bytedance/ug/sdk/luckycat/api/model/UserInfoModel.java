/*
 * Parses a JSON object into an invite code and a list of income entries, each carrying a
 * RewardMoney amount and type plus text and a URL.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

import com.tt.ug.luckycat.game.RewardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoModel {
    private String mInviteCode;
    private List<IncomeInfo> mIncomeInfoList;

    public String getInviteCode() {
        return mInviteCode;
    }

    public void setInviteCode(String inviteCode) {
        mInviteCode = inviteCode;
    }

    public List<IncomeInfo> getIncomeInfoList() {
        return mIncomeInfoList;
    }

    public void setIncomeInfoList(List<IncomeInfo> incomeInfoList) {
        mIncomeInfoList = incomeInfoList;
    }

    /**
     * Returns null for null input; a missing invite_code yields the empty string, as optString
     * does, and a missing or non-array income_info_list leaves the list null rather than empty.
     */
    public static UserInfoModel extract(JSONObject data) {
        if (data == null) {
            return null;
        }

        UserInfoModel userInfoModel = new UserInfoModel();
        userInfoModel.mInviteCode = data.optString("invite_code");
        JSONArray jsonArray = data.optJSONArray("income_info_list");

        if (jsonArray == null) {
            return userInfoModel;
        }

        List<IncomeInfo> incomeInfoList = new ArrayList<>();

        // Each element must be a JSONObject; any other element, or any throw while reading it,
        // skips just that entry, so the list can be shorter than the array. A missing amount
        // becomes 0, and missing text, url or key become empty strings.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                IncomeInfo incomeInfo = new IncomeInfo();
                RewardMoney rewardMoney = new RewardMoney();
                rewardMoney.setAmount(jsonObject.optInt("amount"));
                rewardMoney.setMoneyType(RewardUtils.parseMoneyType(jsonObject.optString("key")));
                incomeInfo.setRewardMoney(rewardMoney);
                incomeInfo.setText(jsonObject.optString("text"));
                incomeInfo.setUrl(jsonObject.optString("url"));

                incomeInfoList.add(incomeInfo);
            } catch (Throwable e) {
                // skip malformed entries
            }
        }

        userInfoModel.setIncomeInfoList(incomeInfoList);

        return userInfoModel;
    }
}
