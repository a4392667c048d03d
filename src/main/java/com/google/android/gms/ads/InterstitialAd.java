package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.lj;
import com.google.android.gms.internal.mq;

/**
 * Represents an interstitial ad.
 */
public final class InterstitialAd {

    private final mq a;

    public InterstitialAd(Context context) {
        a = new mq(context);
    }

    /**
     * Displays an interstitial ad.
     */
    public void show() {
        a.a();
    }

    /**
     * Sets the ad unit ID for interstitial ad.
     */
    public void setAdUnitId(String adUnitId) {
        a.a(adUnitId);
    }

    /**
     * Sets an {@link AdListener} for the interstitial ad.
     *
     * @param adListener the listener for handling callbacks. The argument accepts {@code null}.
     */
    public void setAdListener(final AdListener adListener) {
        // The listener is always forwarded; the lj registration below is extra.
        a.a(adListener);
        // A listener that is also an lj is registered as such; null clears it.
        if (adListener != null && adListener instanceof lj) {
            a.a((lj) adListener);
        } else if (adListener == null) {
            a.a((lj) null);
        }
    }

    /**
     * Loads an interstitial ad with the specified {@link AdRequest}.
     *
     * @param adRequest provides details about the next interstitial ad to load
     */
    public void loadAd(AdRequest adRequest) {
        // Throws if adRequest is null, as a() is called on it directly.
        a.a(adRequest.a());
    }

    public void a(com.google.android.gms.ads.d.b_2 appEventListener) {
        a.a(appEventListener);
    }

    public void a(boolean enable) {
        a.a(enable);
    }
}
