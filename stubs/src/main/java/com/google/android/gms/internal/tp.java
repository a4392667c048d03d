// Stand-in for the Google Mobile Ads SDK's internal class marker annotation.
package com.google.android.gms.internal;

public @interface tp {
}
