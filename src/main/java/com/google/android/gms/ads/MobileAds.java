/*
 * Static entry points that pass an application context and an ID to the shared mr instance. The
 * two-argument form delegates with null settings.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.mr;
import com.google.android.gms.internal.ms;

/**
 * Provides global methods for initializing the Google Mobile Ads SDK
 */
public class MobileAds {
    public static void initialize(Context applicationContext, String adUnitId) {
        initialize(applicationContext, adUnitId, null);
    }

    @Deprecated
    public static void initialize(Context applicationContext, String adUnitId, Settings initSettings) {
        // A null Settings is passed on as null rather than dereferenced.
        mr.a().a(applicationContext, adUnitId, initSettings == null ? null : initSettings.a());
    }

    public static final class Settings {
        private ms a;

        ms a() {
            return a;
        }
    }
}
