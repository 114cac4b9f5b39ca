/*
 * Applies a status-bar color, an icon shade and an optional draw-behind-the-bar layout to one
 * activity on Lollipop and later. Settings are copied from a Builder in the constructor.
 * applyStatusBarStyle sets the color and icon shade, and adds the fullscreen layout flag when
 * fillStatusBar is set. applyContentPadding then pads the content view's top by the status-bar
 * height. The static enabled switch gates most of this work.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.ug.luckycat_pangle_sdk.R;

/**
 * 状态栏样式设置
 */
public final class StatusBarHelper {
    /**
     * Shared by all instances. When false, the color, padding and light-bar calls return early,
     * and applyAndroid5Style clears FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS instead.
     */
    public static boolean enabled = true;
    public int statusBarColor;
    public boolean darkIcons;
    public boolean fillStatusBar;
    /**
     * Zero means not yet read; it is filled in on the first padding call through
     * getCachedStatusBarHeight.
     */
    public int cachedStatusBarHeight;
    public boolean lightStatusBarText;
    public View contentView;
    public boolean paddingTop;
    public Activity activity;

    /**
     * A builder with enableStatusBar set turns the static switch on for every instance; an unset
     * one leaves the switch as it is.
     */
    public StatusBarHelper(Activity activity, Builder builder) {
        this.activity = activity;
        statusBarColor = builder.color;
        fillStatusBar = builder.fillStatusBar;
        paddingTop = builder.paddingTop;
        darkIcons = builder.darkText;
        lightStatusBarText = builder.lightStatusBarText;
        if (builder.enableStatusBar) {
            StatusBarHelper.enable();
        }
    }

    private static void enable() {
        StatusBarHelper.enabled = true;
    }

    /**
     * inPixels true gives pixels; false gives dp, truncated. For example, 72 px at density 3.0
     * gives 24. A missing or zero system dimension falls back to 25 dp in either unit. Null
     * resources give 0.
     */
    public static int getStatusBarHeight(Context context, boolean inPixels) {
        if (context.getResources() == null) {
            return 0;
        }

        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            if (inPixels) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = (int) (context.getResources().getDimension(resourceId) / context.getResources().getDisplayMetrics().density);
            }
        }
        if (inPixels) {
            if (statusBarHeight == 0) {
                statusBarHeight = (int) ViewUtils.dipToPx(context, 25);
            }
        } else {
            if (statusBarHeight == 0) {
                statusBarHeight = 25;
            }
        }

        return statusBarHeight;
    }

    public static void setLightStatusBar(Window window, boolean isLightStatusBar) {
        // Light-status-bar icons need API 23 (M). On older versions nothing changes, including the
        // vendor flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && StatusBarHelper.enabled) {
            int flags = window.getDecorView().getSystemUiVisibility();
            if (isLightStatusBar) {
                // The light flag gives dark icons for a light bar. Other visibility bits are kept
                // by reading the current flags and masking them.
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            window.getDecorView().setSystemUiVisibility(flags);

            // The vendor dark-mode flag is set to the same shade as the standard flag.
            if (MiuiStatusBarHelper.isMiui()) {
                MiuiStatusBarHelper.setDarkStatusBarFlag(isLightStatusBar, window);
            }
        }
    }

    public void applyStatusBarStyle() {
        applyAndroid5Style();
    }

    public void applyContentPadding() {
        applyContentPaddingTop();
    }

    private void applyAndroid5Style() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!StatusBarHelper.enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            return;
        }
        applyStatusBarColor(statusBarColor);
        // With lightStatusBarText set, the icon shade is handled inside applyStatusBarColor
        // through updateIconColor, so darkIcons is applied only when it is not set.
        if (!lightStatusBarText) {
            setDarkIcons(darkIcons);
        }
        if (fillStatusBar) {
            // Added to the flags set above, so the icon mode stays.
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void applyContentPaddingTop() {
        if (!fillStatusBar) {
            return;
        }
        // android.R.id.content holds the inflated layout, and its last child is the view that gets
        // padded. With no children, getChildAt(-1) returns null and setTopPadding does nothing.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        if (contentParent != null) {
            contentView = contentParent.getChildAt(contentParent.getChildCount() - 1);
            setTopPadding(paddingTop);
        }
    }

    public final boolean isDarkIcons() {
        return darkIcons;
    }

    /**
     * Cached per helper, in pixels. A zero result would be read again on the next call.
     */
    private int getCachedStatusBarHeight() {
        if (cachedStatusBarHeight != 0) {
            return cachedStatusBarHeight;
        }
        cachedStatusBarHeight = StatusBarHelper.getStatusBarHeight(activity, true);
        return cachedStatusBarHeight;
    }

    private void setTopPadding(boolean paddingTop) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!StatusBarHelper.enabled) {
            return;
        }
        if (contentView != null) {
            // Left, right and bottom padding are reset to 0, which replaces any padding the layout
            // set. paddingTop false also clears the top.
            contentView.setPadding(0, paddingTop ? getCachedStatusBarHeight() : 0, 0, 0);
        }
    }

    private void applyStatusBarColor(@ColorInt int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!StatusBarHelper.enabled) {
            return;
        }
        // Stored before updateIconColor runs, because that method picks the icon shade from
        // statusBarColor.
        statusBarColor = color;
        updateIconColor();
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!StatusBarHelper.enabled) {
            return;
        }
        activity.getWindow().setStatusBarColor(color);
    }

    private void updateIconColor() {
        // The icon shade follows the bar color only in lightStatusBarText mode; otherwise
        // applyAndroid5Style uses darkIcons from the builder.
        if (!lightStatusBarText) {
            return;
        }

        if (statusBarColor == R.color.polaris_status_bar_color_black ||
                statusBarColor == R.color.polaris_status_bar_color_gallery ||
                statusBarColor == R.color.polaris_status_bar_color_red ||
                statusBarColor == R.color.polaris_status_bar_color_transparent) {
            setDarkIcons(false);
        } else if (statusBarColor == R.color.polaris_status_bar_color_white) {
            setDarkIcons(true);
        }
    }

    /**
     * true asks for dark icons, for use on a light bar background. It sets the standard flag and,
     * where the vendor class is detected, the vendor flag as well.
     */
    public final void setDarkIcons(boolean lightBackground) {
        StatusBarHelper.setLightStatusBar(activity.getWindow(), lightBackground);
    }

    public static final class Builder {
        int color;
        boolean paddingTop;
        public boolean fillStatusBar;
        public boolean darkText;
        boolean lightStatusBarText;
        boolean enableStatusBar;

        public Builder() {
            // Colors are resolved to ARGB values at build time through the application held by
            // LuckyCatConfigManager, which must already be set.
            color = LuckyCatConfigManager.getInstance().getApplication().getResources().getColor(R.color.polaris_status_bar_color_white);
            fillStatusBar = false;
            paddingTop = false;
            darkText = false;
            lightStatusBarText = false;
            enableStatusBar = true;
        }

        public final Builder colorRes(@ColorRes int resId) {
            // resId is a color resource id; color stores the resolved value, not the id.
            color = LuckyCatConfigManager.getInstance().getApplication().getResources().getColor(resId);
            return this;
        }

        public final Builder setFillStatusBar(boolean fillStatusBar) {
            this.fillStatusBar = fillStatusBar;
            return this;
        }

        /**
         * true selects dark icons, which applyAndroid5Style applies when lightStatusBarText is
         * false.
         */
        public final Builder setDarkText(boolean lightBackground) {
            darkText = lightBackground;
            return this;
        }
    }
}
