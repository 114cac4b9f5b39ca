/*
 * Implements the SDK's UI hooks. The three dialog getters build a new dialog on each call, and
 * loadImage forwards to LuckyCatToBManager. The toast methods format their text and pass it to
 * show, which posts it to the main thread. Because show posts, a toast method can be called from a
 * worker thread and returns before the toast appears.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatUIConfig;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent;
import com.bytedance.ug.sdk.luckycat.api.view.IInviteCodeDialog;
import com.bytedance.ug.sdk.luckycat.api.view.IPopUpInfoDialog;
import com.bytedance.ug.sdk.luckycat.api.view.IProfitRemindDialog;

/**
 * The SDK's own UI: toasts shown with the system Toast on the main thread, images through the
 * host's image loader, and plain AlertDialogs on the top activity for the profit reminder, the
 * invite code and the pop-up.
 */
public final class UiConfig implements ILuckyCatUIConfig {

    /**
     * Bound to the main looper when the class loads, so work posted from worker threads runs on
     * the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    @Override
    public IProfitRemindDialog getProfitRemindDialog(Activity activity) {
        // A new dialog per call; nothing is cached between calls.
        return new ProfitRemindDialog(activity);
    }

    @Override
    public IInviteCodeDialog getInviteCodeDialog(Activity activity) {
        return new InviteCodeDialog(activity);
    }

    @Override
    public IPopUpInfoDialog getPopUpDialog(Activity activity) {
        return new PopUpInfoDialog(activity);
    }

    @Override
    public void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * "+100金币" or "+1.50元", then the message on a second line when there is one.
     */
    @Override
    public void showRewardToast(Context context, RewardMoney rewardMoney, String msg) {
        // RMB amounts are divided by 100 and shown with two decimals, so 150 becomes "+1.50元"; any
        // other type is shown as a whole count, e.g. 100 as "+100金币".
        String text = rewardMoney.getMoneyType() == MoneyType.RMB
                ? "+" + String.format("%.2f", rewardMoney.getAmount() / 100.0) + "元"
                : "+" + rewardMoney.getAmount() + "金币";
        if (!TextUtils.isEmpty(msg)) {
            text = text + "\n" + msg;
        }
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * The title, and the subtitle on a second line when there is one.
     */
    @Override
    public void showLuckyCatToast(Context context, ToastContent toastContent) {
        String text = toastContent.getTitle();
        if (!TextUtils.isEmpty(toastContent.getSubtitle())) {
            text = text + "\n" + toastContent.getSubtitle();
        }
        // Only TOAST_DISPLAY_TIME_LONG gives a long toast; every other display time falls back to
        // short.
        int duration = toastContent.getDisplayTime() == ToastContent.TOAST_DISPLAY_TIME_LONG
                ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        show(context, text, duration);
    }

    @Override
    public void loadImage(String url, ImageView view, Drawable defaultImage) {
        LuckyCatToBManager.getInstance().loadImage(url, view, defaultImage);
    }

    private static void show(final Context context, final String text, final int duration) {
        // Checked before posting, so an empty title with no subtitle shows nothing at all.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Takes the application context, so the queued toast does not depend on a passed
                // activity still being alive when the post runs.
                Toast.makeText(context.getApplicationContext(), text, duration).show();
            }
        });
    }
}
