package com.bytedance.ug.product.luckycat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfig;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.tt.ug.luckycat.game.LuckyCatToBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import rewardserver.RewardServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private RewardServer server;

    @Before
    public void setUp() throws Exception {
        server = RewardServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void initRunsToItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LuckyCatToBSDK.init(app, new LuckyCatToBConfig.Builder().setServerBaseUrl(server.getBaseUrl()).build());
        await(() -> LuckyCatToBManager.getInstance().ready);
        assertTrue(LuckyCatToBSDK.isLuckyCatSleep());
        LuckyCatToBSDK.onConfigUpdate("dev-1", "iid-1");
        assertEquals("dev-1", LuckyCatToBConfigManager.getInstance().getDeviceId());
    }
}
