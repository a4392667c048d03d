// Stand-in for the Google Mobile Ads SDK's app-event listener interface (type only).
package com.google.android.gms.ads.d;

public interface b_2 {
}
