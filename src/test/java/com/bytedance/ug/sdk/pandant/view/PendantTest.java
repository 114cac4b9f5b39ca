/*
 * Plays one host session with the floating pendant. The pendant is created in a plain activity and
 * tapped while signed out. It is then timed, shown a tip and run through two rounds of video. Time
 * passes only on the main looper's clock through pass. round and gold read the server's
 * progress-bar config and gold balance through the SDK's callbacks. The round's duration sets the
 * counter text, and its reward sets the paid text.
 */
package com.bytedance.ug.sdk.pandant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.ug.product.luckycat.api.LuckyCatToBSDK;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWalletInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ILuckyCatToBProgressBarConfigCallback;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyInfo;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.ProgressBarConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.Reply;
import testsupport.TestSdk;

/**
 * The floating pendant as a host uses it. The extra instrumented package gives this class a
 * sandbox of its own, so nobody is signed in when it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "pendant")
public class PendantTest {

    /**
     * Runs the main looper for that much clock time, so timers due within it fire; zero runs only
     * what is due now.
     */
    private static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ProgressBarConfig round() throws Exception {
        return Reply.of(ILuckyCatToBProgressBarConfigCallback.class, LuckyCatToBSDK::getProgressBarConfig).ok().arg(0);
    }

    private static int gold() throws Exception {
        List<MoneyInfo> list = Reply.of(IGetWalletInfoCallback.class, cb -> LuckyCatToBSDK.getWalletInfo(MoneyType.GOLD, cb)).ok().arg(0);
        // The gold balance is the current money of the first wallet entry.
        return list.get(0).getCurrentMoney();
    }

    @Test
    public void pendantSignsInPaysTheServersRoundsShowsTipsAndPassesTaps() throws Exception {
        TestSdk.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView pendant = (TextView) PendantViewSDK.createPendantView(activity, "feed");
        activity.setContentView(pendant);
        pass(0);
        assertEquals("登录领金币", pendant.getText().toString());
        List<String> taps = new ArrayList<>();
        PendantViewSDK.setFloatViewClick(taps::add);

        // Signed out, a tap opens the sign-in, and the pendant then shows the server's round.
        pendant.performClick();
        pass(0);
        // The tap that signs in is not passed on to the host's click listener.
        assertTrue(taps.isEmpty());
        assertTrue(LuckyCatToBConfigManager.getInstance().isLogin());
        ProgressBarConfig round = round();
        int d = round.getDuration();
        String reward = "+" + round.getRewardAmount() + "金币";
        TestSdk.await(() -> ("0/" + d + "秒").equals(pendant.getText().toString()));

        int article = PendantViewSDK.getArticleNotifyDuration();
        PendantViewSDK.start("feed");
        PendantViewSDK.start("");
        pass(12);
        PendantViewSDK.stop("feed");
        pass(5);
        assertEquals(12, PendantViewSDK.getVideoNotifyDuration());
        // The video total is the 12 seconds feed ran; the article total grew by all 12 + 5 = 17
        // seconds, since it kept running after feed stopped.
        assertEquals(article + 17, PendantViewSDK.getArticleNotifyDuration());
        assertEquals("12/" + d + "秒", pendant.getText().toString());

        // The tip replaces the counter for 3000 ms, then the counter comes back unchanged.
        PendantViewSDK.showTips("tip", 3000);
        pass(0);
        assertEquals("tip", pendant.getText().toString());
        pass(3);
        assertEquals("12/" + d + "秒", pendant.getText().toString());

        // Two rounds of video: each is paid and its gold shown, then the next starts from zero.
        int gold = gold();
        PendantViewSDK.start("feed");
        // Starting from 12 seconds, d - 12 more completes the first round and d more the second;
        // each completion shows the reward.
        pass(d - 12);
        TestSdk.await(() -> reward.equals(pendant.getText().toString()));
        pass(d);
        TestSdk.await(() -> reward.equals(pendant.getText().toString()));
        PendantViewSDK.stop("feed");
        pass(0);
        // Stopping after the second payout shows a fresh round at zero.
        assertEquals("0/" + d + "秒", pendant.getText().toString());
        // Each completed round pays its reward once, so two rounds add 2 × reward to gold and 2 to
        // the server's round count.
        assertEquals(gold + 2 * round.getRewardAmount(), gold());
        assertEquals(round.getCurrentCount() + 2, round().getCurrentCount());
        assertFalse(PendantViewSDK.isTaskDone());

        pendant.performClick();
        // Signed in, a tap reaches the host with the pendant's name, feed.
        assertEquals(List.of("feed"), taps);
    }
}
