/*
 * Starts the SDK when the application is created, with the server base url read from the
 * example.server system property and app id 10001. It then passes the device id from AppLog
 * together with a freshly generated install id.
 */
package example;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.bytedance.ug.product.luckycat.api.LuckyCatToBSDK;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfig;

import java.security.SecureRandom;

/**
 * The host app: starts the SDK against the reward server named by the system property
 * "example.server" (Main sets it), then hands it the ids of the device registration.
 */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LuckyCatToBSDK.init(this, new LuckyCatToBConfig.Builder()
                .setServerBaseUrl(System.getProperty("example.server"))
                .setAppId(10001)
                .build());
        // The registration stand-in gives the device id; a host's install id comes with it.
        String installId = Long.toString(Math.floorMod(new SecureRandom().nextLong(), (long) 1e15));
        // The install id is a random value in [0, 10^15), so it has at most 15 decimal digits;
        // floorMod keeps it non-negative even when nextLong is negative.
        LuckyCatToBSDK.onConfigUpdate(AppLog.getDid(), installId);
    }
}
