/*
 * Paged friend list result; while hasMore is true, the offset from one page is the cursor for the
 * next.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.FriendInfo;

import java.util.List;

/**
 * 好友（徒弟）列表的回调
 */
public interface IGetFriendListCallback {
    /**
     * @param apprenticeNum 好友总数
     * @param totalProfit   好友带来的总收益
     * @param friendList    本页好友
     * @param hasMore       是否还有下一页
     * @param offset        下一页的游标
     */
    void onSuccess(int apprenticeNum, int totalProfit, List<FriendInfo> friendList, boolean hasMore, String offset);

    void onFailed(int errCode, String errMsg);
}
