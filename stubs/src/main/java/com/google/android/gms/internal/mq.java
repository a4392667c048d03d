// Stand-in for the Google Mobile Ads SDK's internal interstitial manager (the SDK is not
// served): it keeps the unit id, listeners and request; there is never an ad to show.
package com.google.android.gms.internal;

import android.content.Context;

public class mq {
    private final Context context;
    private String adUnitId;
    private Object adListener;
    private lj clickListener;
    private Object appEventListener;
    private mn request;
    private boolean immersive;

    public mq(Context context) {
        this.context = context;
    }

    /** show: nothing was loaded, so nothing is shown */
    public void a() {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(com.google.android.gms.ads.AdListener adListener) {
        this.adListener = adListener;
    }

    public void a(lj clickListener) {
        this.clickListener = clickListener;
    }

    public void a(mn request) {
        this.request = request;
    }

    public void a(com.google.android.gms.ads.d.b_2 appEventListener) {
        this.appEventListener = appEventListener;
    }

    public void a(boolean immersive) {
        this.immersive = immersive;
    }
}
