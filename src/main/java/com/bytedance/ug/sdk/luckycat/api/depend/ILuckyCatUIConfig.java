package com.bytedance.ug.sdk.luckycat.api.depend;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent;
import com.bytedance.ug.sdk.luckycat.api.view.IInviteCodeDialog;
import com.bytedance.ug.sdk.luckycat.api.view.IPopUpInfoDialog;
import com.bytedance.ug.sdk.luckycat.api.view.IProfitRemindDialog;

/**
 * UI相关接口，需要外部注入
 */
public interface ILuckyCatUIConfig {
    /**
     * 返回收益提醒dialog
     */
    @Nullable
    IProfitRemindDialog getProfitRemindDialog(Activity activity);

    /**
     * 返回邀请码dialog
     *
     * @param activity
     * @return
     */
    @Nullable
    IInviteCodeDialog getInviteCodeDialog(Activity activity);

    /**
     * 返回弹窗dialog
     *
     * @param activity
     * @return
     */
    @Nullable
    IPopUpInfoDialog getPopUpDialog(Activity activity);

    /**
     * 提示
     *
     * @param context
     * @param msg
     */
    @Nullable
    void showToast(Context context, String msg);


    /**
     * 业务方处理RewardMoney数据
     *
     * @param context
     * @param rewardMoney
     * @param msg
     */
    @Nullable
    void showRewardToast(Context context, RewardMoney rewardMoney, String msg);

    /**
     * 显示提示toast
     *
     * @param context
     * @param toastContent
     */
    void showLuckyCatToast(Context context, ToastContent toastContent);

    /**
     * 加载图片
     *
     * @param url
     * @param view
     * @param defaultImage
     */
    void loadImage(String url, ImageView view, Drawable defaultImage);
}
