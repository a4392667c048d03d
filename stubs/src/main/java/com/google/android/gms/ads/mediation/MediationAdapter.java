// Stand-in for the Google Mobile Ads SDK's MediationAdapter interface (type only).
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
