package com.bytedance.ug.product.luckycat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.tt.ug.luckycat.game.LuckyCatToBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void initRunsToItsEnd() throws Exception {
        TestSdk.start();
        assertTrue(LuckyCatToBManager.getInstance().ready);
        LuckyCatToBSDK.onConfigUpdate("dev-1", "iid-1");
        assertEquals("iid-1", LuckyCatToBConfigManager.getInstance().getInstallId());
    }
}
