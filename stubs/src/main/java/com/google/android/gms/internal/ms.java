// Stand-in for the Google Mobile Ads SDK's internal initialization settings (type only).
package com.google.android.gms.internal;

public class ms {
}
