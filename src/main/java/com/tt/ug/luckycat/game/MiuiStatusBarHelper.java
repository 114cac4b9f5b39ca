/*
 * Checks once whether the class miui.os.Build exists and caches the answer. Separately, it sets or
 * clears a vendor status-bar dark-mode flag on a Window through reflection.
 */
package com.tt.ug.luckycat.game;

import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class MiuiStatusBarHelper {

    private static boolean isMiui = false;
    /**
     * Set after the first lookup whether or not it succeeds, so the class search runs only once;
     * isMiui then holds the cached answer.
     */
    private static boolean miuiChecked = false;

    public static boolean isMiui() {
        if (!miuiChecked) {
            try {
                final Class<?> miuiBuild = Class.forName("miui.os.Build");
                if (miuiBuild != null) {
                    isMiui = true;
                }
            } catch (Exception e) {
                // ignore
            }
            miuiChecked = true;
        }
        return isMiui;
    }

    public static void setDarkStatusBarFlag(boolean darkmode, Window window) {
        try {
            @SuppressWarnings("rawtypes")
            final Class windowClass = window.getClass();
            final Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            final Field darkModeField = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            final int darkModeFlag = darkModeField.getInt(layoutParamsClass);
            final Method setExtraFlags = windowClass.getMethod("setExtraFlags", int.class, int.class);
            // The flag is also passed as the mask, so only that bit changes: darkmode true sets it
            // and false clears it. Any failure, such as a missing class or method, is printed and
            // ignored.
            setExtraFlags.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
