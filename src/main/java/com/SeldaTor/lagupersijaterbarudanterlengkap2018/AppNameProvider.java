package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.content.Context;

/**
 * The app's name for share text. A screen looks the name's resource id up once and keeps it.
 */
public class AppNameProvider {

    // The string resource of the app's label
    public static int getAppNameResId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getAppName(Context context, int resId) {
        return context.getString(resId);
    }
}
