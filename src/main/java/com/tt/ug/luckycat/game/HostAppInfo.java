/*
 * Reads the host's version name and code from its own PackageInfo. The application comes from
 * LuckyCatToBConfigManager. Each getter falls back to a default when the package is not found.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

/**
 * The host app's version, read from its package.
 */
public final class HostAppInfo {

    private HostAppInfo() {
    }

    /**
     * "" when the package can't be read.
     */
    public static String getHostVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * 0 when the package can't be read.
     */
    public static int getHostVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo() {
        // Every call queries the package manager again; nothing is cached.
        Context context = LuckyCatToBConfigManager.getInstance().getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
