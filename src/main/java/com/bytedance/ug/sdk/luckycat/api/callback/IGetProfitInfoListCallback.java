/*
 * Paged profit records; pass offset back to fetch the next page while hasMore is true.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.ProfitInfo;

import java.util.List;

/**
 * 收益记录列表的回调
 */
public interface IGetProfitInfoListCallback {
    /**
     * @param profitInfoList 本页记录
     * @param hasMore        是否还有下一页
     * @param offset         下一页的游标
     */
    void onSuccess(List<ProfitInfo> profitInfoList, boolean hasMore, String offset);

    void onFailed(int errCode, String errMsg);
}
