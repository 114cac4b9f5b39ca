/*
 * Holds one friend entry parsed from JSON; fields are set only by extract, since there are no
 * setters, so instances are read-only to callers.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个好友（徒弟）
 */
public class FriendInfo {
    private String mUserId;
    private String mUserName;
    private String mAvatarUrl;
    private int mProfit;

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    /**
     * 该好友带来的收益
     */
    public int getProfit() {
        return mProfit;
    }

    /**
     * Parses the friend_page apprentice_list. Entries that are not objects are skipped, so the list
     * can be shorter than the array; missing fields read as "" or 0.
     */
    public static List<FriendInfo> extract(JSONArray jsonArray) {
        // For [{"user_id":"7","profit":3}, "x"] the result holds one entry: id "7", empty name and
        // avatar, profit 3.
        List<FriendInfo> friendInfoList = new ArrayList<>();
        // A null jsonArray throws NullPointerException here, so callers must pass a non-null
        // array.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            FriendInfo friendInfo = new FriendInfo();
            friendInfo.mUserId = jsonObject.optString("user_id");
            friendInfo.mUserName = jsonObject.optString("user_name");
            friendInfo.mAvatarUrl = jsonObject.optString("avatar_url");
            // optInt reads a numeric string such as "12" as 12; a non-numeric value reads as 0.
            friendInfo.mProfit = jsonObject.optInt("profit");
            friendInfoList.add(friendInfo);
        }
        return friendInfoList;
    }
}
