// Stand-in for a Google Mobile Ads SDK internal type (type only).
package com.google.android.gms.internal;

public class lx {
}
