package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which cannot be had here. It shows nothing: the screens' ad calls
 * reach these empty methods, and their ad layouts stay empty.
 */
public class AdManager {

    // Would load an ad into the screen's ad layout.
    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
    }

    // Would reload the ads when a screen comes back into view.
    public static void refresh() {
    }
}
