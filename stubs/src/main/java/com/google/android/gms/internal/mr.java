// Stand-in for the Google Mobile Ads SDK's internal settings manager (the SDK is not served): it
// only records that the SDK was initialized, for which app id.
package com.google.android.gms.internal;

import android.content.Context;

public class mr {
    private static final mr instance = new mr();
    private String appId;

    public static mr a() {
        return instance;
    }

    public synchronized void a(Context context, String appId, ms settings) {
        if (this.appId == null) {
            this.appId = appId;
        }
    }
}
