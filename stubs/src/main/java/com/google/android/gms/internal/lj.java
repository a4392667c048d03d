// Stand-in for the Google Mobile Ads SDK's internal ad-click listener interface (type only).
package com.google.android.gms.internal;

public interface lj {
}
