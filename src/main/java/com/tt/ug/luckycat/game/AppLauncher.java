/*
 * Checks whether another app is installed and enabled, and opens it from an activity. It first
 * tries an explicit component and falls back to the app's launch intent. The install check reads
 * the context held by LuckyCatConfigManager, so that context must be set before any call.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class AppLauncher {
    /**
     * Returns false in four cases: no context is configured, the name is empty (packageInfo stays
     * null), the package manager throws because the package is absent, or the app is disabled.
     */
    public static boolean isPackageInstalled(String packageName) {
        Context context = LuckyCatConfigManager.getInstance().context;
        if (context == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                packageInfo = pm.getPackageInfo(packageName, 0);
            } catch (Exception e) {
                return false;
            }
        }
        if (packageInfo == null || !packageInfo.applicationInfo.enabled) {
            return false;
        }
        return true;
    }

    private static boolean launchActivity(Activity activity, String packageName, String className) {
        if (activity == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (!isPackageInstalled(packageName)) {
            return false;
        }
        // With no class name there is no component to target, so the package's own launch intent
        // is used instead.
        if (TextUtils.isEmpty(className)) {
            return launchPackage(activity, packageName);
        }
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        // Makes the target activity start in its own task rather than in the caller's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Throwable t) {
            return launchPackage(activity, packageName);
        }
    }

    // Returns true also when the package has no launch intent.
    private static boolean launchPackage(Activity activity, String packageName) {
        if (activity == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return true;
        }
        try {
            activity.startActivity(launchIntent);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
