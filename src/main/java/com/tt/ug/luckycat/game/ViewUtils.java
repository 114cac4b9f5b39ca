/*
 * Static view helpers: visibility changes that skip redundant or invalid values, margin updates
 * where NO_CHANGE keeps a side as it is, unit conversions based on display density, a status bar
 * height lookup and enlarging a view's touch area through its parent's TouchDelegate.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    /**
     * Marks a side in applyMargins that must keep its current margin.
     */
    public static final int NO_CHANGE = -3;

    public static final void hide(View view, int visibility) {
        if (view == null) {
            return;
        }
        // An equal value skips a redundant setVisibility; any value other than VISIBLE, GONE or
        // INVISIBLE, such as NO_CHANGE, is ignored.
        if (view.getVisibility() == visibility) {
            return;
        }
        if (!isValidVisibility(visibility)) {
            return;// 可见性判断
        }

        view.setVisibility(visibility);
    }

    private static boolean isValidVisibility(int visibility) {
        return visibility == View.VISIBLE || visibility == View.GONE || visibility == View.INVISIBLE;
    }

    public static final int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Looks up the platform dimen by name; 0 is returned when the resource id is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(id);
        }
        return statusBarHeight;
    }

    private static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        // Only MarginLayoutParams carry margins; other layout params are left as they are.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            applyMargins(view, (ViewGroup.MarginLayoutParams) lp, left, top, right, bottom);
        }
    }

    private static void applyMargins(View view, ViewGroup.MarginLayoutParams mlp, int left, int top, int right, int bottom) {
        if (view == null || mlp == null) {
            return;
        }
        // 新旧margins相同的情况下，直接return
        if (mlp.leftMargin == left && mlp.topMargin == top && mlp.rightMargin == right && mlp.bottomMargin == bottom) {
            return;
        }
        if (left != NO_CHANGE) {
            mlp.leftMargin = left;
        }
        if (top != NO_CHANGE) {
            mlp.topMargin = top;
        }
        if (right != NO_CHANGE) {
            mlp.rightMargin = right;
        }
        if (bottom != NO_CHANGE) {
            mlp.bottomMargin = bottom;
        }
        view.setLayoutParams(mlp);
    }

    public static float dipToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;//屏幕密度
        // Returns a float with 0.5 added but not truncated, e.g. 10dp at density 2.75 gives 28.0;
        // casting the result to int rounds it.
        return dp * scale + 0.5f;
    }

    public static int spToPx(float sp) {
        // Uses the system display metrics rather than a context, e.g. 14sp at scaledDensity 3
        // gives (int) 42.5 = 42.
        final float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    private static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static void expandTouchArea(final View view, final int size) {
        expandTouchAreaBy(view, size, size, size, size);
    }

    /**
     * Argument order is top, bottom, left, right. The hit rect is in parent coordinates, e.g. size
     * 20 turns (10,10,50,50) into (-10,-10,70,70). The parent must be a View, and any
     * TouchDelegate it already has is replaced.
     */
    private static void expandTouchAreaBy(final View view, int top, int bottom, int left, int right) {
        Rect bounds = new Rect();
        view.getHitRect(bounds);

        bounds.top -= top;
        bounds.bottom += bottom;
        bounds.left -= left;
        bounds.right += right;

        TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
        ((View) view.getParent()).setTouchDelegate(touchDelegate);
    }

    public static float pxToDp(float px) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // A zero density falls back to 1; the result is rounded to a whole number but returned as
        // float, e.g. 90px at density 3 gives 30.0.
        return (int) (px / (scale == 0 ? 1 : scale) + 0.5F);
    }
}
