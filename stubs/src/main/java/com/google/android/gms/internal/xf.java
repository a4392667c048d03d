// Stand-in for the Google Mobile Ads SDK's internal logger.
package com.google.android.gms.internal;

import android.util.Log;

public class xf {
    public static void b(String message, Throwable t) {
        Log.w("Ads", message, t);
    }
}
