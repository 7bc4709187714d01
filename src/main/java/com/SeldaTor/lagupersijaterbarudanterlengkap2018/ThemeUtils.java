package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.view.ContextThemeWrapper;

/**
 * Theme lookups for the screens' music controls. A screen finds the toolbar style through
 * R.attr.toolbar_theme, opens it with obtainTheme, and takes its control colours from there.
 */
public class ThemeUtils {

    /**
     * Returns the resource id a theme attribute points to (such as a style), or 0 when the theme
     * does not set it.
     */
    public static int resolveResourceId(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        int resId = values.getResourceId(0, 0);
        values.recycle();
        return resId;
    }

    /**
     * Returns the colour a theme attribute holds, or 0 (transparent) when the theme does not set it.
     */
    public static int resolveColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        int color = values.getColor(0, 0);
        values.recycle();
        return color;
    }

    /**
     * Returns a context whose theme is the given style laid over the context's own theme.
     */
    public static Context obtainTheme(Context context, int styleResId) {
        return new ContextThemeWrapper(context, styleResId);
    }

    /**
     * Returns the primary text colour of a theme: the colour of active controls.
     */
    public static int getTextColor(Context themed) {
        return resolveColor(themed, android.R.attr.textColorPrimary);
    }

    /**
     * Returns the given colour dimmed by the theme's disabled alpha: the colour of inactive controls.
     */
    public static int getDimmedColor(Context themed, int color) {
        TypedArray values = themed.obtainStyledAttributes(new int[] {android.R.attr.disabledAlpha});
        float alpha = values.getFloat(0, 1f);
        values.recycle();
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha));
    }
}
