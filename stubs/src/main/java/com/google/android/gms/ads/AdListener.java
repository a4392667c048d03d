// Stand-in for the Google Mobile Ads SDK's AdListener (type only).
package com.google.android.gms.ads;

public abstract class AdListener {
}
