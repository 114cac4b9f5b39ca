/*
 * server lazily starts one RewardServer, and start points the SDK at that server's base URL with
 * APP_ID. start then blocks until the SDK reports ready and its settings hold invite patterns.
 * await is the waiting step the other helpers share: it runs the main looper on the test thread so
 * callbacks posted there are delivered.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.ug.product.luckycat.api.LuckyCatToBSDK;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfig;
import com.tt.ug.luckycat.game.LuckyCatToBManager;
import com.tt.ug.luckycat.game.SettingsManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import rewardserver.RewardServer;

/**
 * The host's part for the tests: one replacement server and one SDK start for the whole run, since
 * Robolectric keeps the SDK's singletons from one test class to the next.
 */
public final class TestSdk {
    /** The host's app id (aid) the SDK is started with. */
    public static final int APP_ID = 10001;
    /**
     * Null until the first server call; guarded by the class lock.
     */
    private static RewardServer server;

    private TestSdk() {
    }

    /** The running replacement server, started on a free loopback port on first use. */
    public static synchronized RewardServer server() {
        if (server == null) {
            try {
                // Port 0 asks the OS for any free port.
                server = RewardServer.start(0);
            } catch (Exception e) {
                // On failure the field stays null, so the next call tries to start again.
                throw new IllegalStateException(e);
            }
            // Nothing else stops the server; the hook stops it when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }

    /** Starts the SDK against the server once, and waits until it is ready. */
    public static synchronized void start() throws InterruptedException {
        // Only a ready SDK skips init: if an earlier start timed out before ready, init runs a
        // second time.
        if (!LuckyCatToBManager.getInstance().ready) {
            LuckyCatToBSDK.init(RuntimeEnvironment.getApplication(),
                    new LuckyCatToBConfig.Builder().setServerBaseUrl(server().getBaseUrl()).setAppId(APP_ID).build());
        }
        // Ready alone is not enough here: the wait also needs a non-empty invite pattern list from
        // SettingsManager.
        await(() -> LuckyCatToBManager.getInstance().ready
                && !SettingsManager.getInstance().getInvitePatterns().isEmpty());
    }

    /** Runs the main looper until the condition holds; background requests post their results there. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before the first idle, so one that is already true returns
        // without running the looper; the ten-second deadline is checked only between rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs every task already due on the main looper; the sleep leaves background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
