package com.syvedex.common;

import android.app.Activity;

public class ActivityUtils {

    /**
     * Sets the screen's layout, then the animations of the switch to it.
     */
    public static void setContentAndTransition(Activity activity, int layoutRes, int enterAnim, int exitAnim) {
        activity.setContentView(layoutRes);
        // Both are animation resources; 0 means no animation for that side.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
