// Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter (type only).
package com.google.ads.mediation.admob;

public class AdMobAdapter implements com.google.android.gms.ads.mediation.MediationAdapter {
}
