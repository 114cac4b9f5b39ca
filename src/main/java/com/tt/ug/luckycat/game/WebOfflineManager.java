/*
 * An eagerly created singleton. Its init reads the host's gecko config from LuckyCatConfigManager
 * and, when one is present, hands it to GeckoResourceLoader.
 */
package com.tt.ug.luckycat.game;

import android.app.Application;

import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatGeckoConfig;

/**
 * Turns on offline web resources at SDK init: the host's gecko config, when it gave one, becomes
 * the source {@link GeckoResourceLoader} serves page resources from. Without one this does nothing.
 */
public final class WebOfflineManager {
    private static final String TAG = "WebOfflineManager";
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final WebOfflineManager INSTANCE = new WebOfflineManager();

    public static WebOfflineManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // Read once per init call; a config set later reaches GeckoResourceLoader only if init
        // runs again.
        ILuckyCatGeckoConfig geckoConfig = LuckyCatConfigManager.getInstance().geckoConfig;
        if (geckoConfig == null) {
            Logger.debug(TAG, "no gecko config, offline resources off");
            return;
        }
        GeckoResourceLoader.getInstance().setGeckoConfig(geckoConfig);
        Logger.debug(TAG, "offline resources from the host's gecko config");
    }
}
