// Stand-in for AndroidUtilCode's ConvertUtils (only 1.30.x, which needs AndroidX, is served here):
// only the members this app calls, written from its callers.
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    /** dp to pixels at the screen density, rounded. */
    public static int dp2px(float dpValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
