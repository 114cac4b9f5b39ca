/*
 * Fetches one page of a friend list as a Runnable. The constructor fixes the page size and cursor,
 * and run builds a GET URL from ApiUrls.friendPageUrl and hands it to LuckyCatSDK.executeGetByUrl.
 * The SDK callback unpacks the reply (next offset, has_more, apprentice_list, apprentice_num and
 * total_profit) and forwards it to the IGetFriendListCallback, while SDK failures pass through
 * unchanged. An exception thrown while starting the request becomes onFailed(10002, "") posted to
 * the main thread.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetFriendListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.FriendInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetFriendListRequest implements Runnable {
    IGetFriendListCallback friendListCallback;
    private int pageSize;
    private String offset;

    /**
     * A null or empty offset becomes "0", so the first page is requested when no cursor is known;
     * for example, (20, null) later yields "?num=20&offset=0".
     */
    public GetFriendListRequest(int pageSize, String offset, IGetFriendListCallback friendListCallback) {
        this.friendListCallback = friendListCallback;
        this.pageSize = pageSize;
        this.offset = offset;
        if (TextUtils.isEmpty(this.offset)) {
            this.offset = "0";
        }
    }

    @Override
    public void run() {
        // Created up front so the catch block can deliver its failure on the main thread; the SDK
        // callbacks below do not use it.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = ApiUrls.friendPageUrl;
            StringBuilder getUrl = new StringBuilder(url);

            getUrl.append("?");
            getUrl.append("num=").append(pageSize).append("&");
            getUrl.append("offset=").append(offset);
            LuckyCatSDK.executeGetByUrl(getUrl.toString(), new IRequestNetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null && friendListCallback != null) {
                        // This local offset shadows the field; it is handed back so the caller can
                        // pass it into the request for the next page.
                        String offset = jsonObject.optString("offset");
                        boolean hasMore = jsonObject.optBoolean("has_more");
                        JSONArray disciplesArray = jsonObject.optJSONArray("apprentice_list");
                        int disciplesCount = jsonObject.optInt("apprentice_num");
                        int totalCommission = jsonObject.optInt("total_profit");
                        // A reply without apprentice_list counts as a failure with code 10002,
                        // even when the other fields are present; a null reply or a null callback
                        // produces no call at all.
                        if (disciplesArray != null) {
                            List<FriendInfo> friendInfos = FriendInfo.extract(disciplesArray);
                            friendListCallback.onSuccess(disciplesCount, totalCommission, friendInfos, hasMore, offset);
                        } else {
                            friendListCallback.onFailed(10002, "");
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (friendListCallback != null) {
                        friendListCallback.onFailed(code, msg);
                    }
                }
            });
        } catch (final Throwable e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (friendListCallback != null) {
                        friendListCallback.onFailed(10002, "");
                    }
                }
            });

        }
    }
}
