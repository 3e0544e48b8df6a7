// Stand-in for MPAndroidChart's Utils, written from this app's callers: the statistic fragments
// call Utils.init(context) before every chart update. The stand-in charts take sizes from their
// own view's resources, so nothing needs to be set up; repeated calls are harmless.
package com.github.mikephil.charting.utils;

import android.content.Context;

public final class Utils {

    private Utils() {
    }

    public static void init(Context context) {
        // nothing to initialise
    }
}
