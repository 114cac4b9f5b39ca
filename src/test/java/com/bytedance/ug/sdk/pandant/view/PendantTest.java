package com.bytedance.ug.sdk.pandant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.TestSdk;

/**
 * The floating pendant as a host uses it. The extra instrumented package gives this class a
 * sandbox of its own, so nobody is signed in when it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "pendant")
public class PendantTest {

    private static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void pendantSignsInTracksVideoShowsTipsAndPassesTaps() throws Exception {
        TestSdk.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView pendant = (TextView) PendantViewSDK.createPendantView(activity, "feed");
        activity.setContentView(pendant);
        pass(0);
        assertEquals("登录领金币", pendant.getText().toString());
        List<String> taps = new ArrayList<>();
        PendantViewSDK.setFloatViewClick(taps::add);

        // Signed out, a tap opens the sign-in, and the pendant then shows the task's progress.
        pendant.performClick();
        pass(0);
        assertTrue(taps.isEmpty());
        assertTrue(LuckyCatToBConfigManager.getInstance().isLogin());
        assertEquals("0/30秒", pendant.getText().toString());

        int article = PendantViewSDK.getArticleNotifyDuration();
        PendantViewSDK.start("feed");
        PendantViewSDK.start("");
        pass(12);
        PendantViewSDK.stop("feed");
        pass(5);
        assertEquals(12, PendantViewSDK.getVideoNotifyDuration());
        assertEquals(article + 17, PendantViewSDK.getArticleNotifyDuration());
        assertEquals("12/30秒", pendant.getText().toString());
        assertFalse(PendantViewSDK.isTaskDone());

        PendantViewSDK.showTips("+10金币", 3000);
        pass(0);
        assertEquals("+10金币", pendant.getText().toString());
        pass(3);
        assertEquals("12/30秒", pendant.getText().toString());

        PendantViewSDK.start("feed");
        pass(20);
        assertTrue(PendantViewSDK.isTaskDone());
        PendantViewSDK.updateViewState();
        pass(0);
        assertEquals("已完成", pendant.getText().toString());

        pendant.performClick();
        assertEquals(List.of("feed"), taps);
    }
}
