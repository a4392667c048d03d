/*
 * Holds an lx value, which a() returns unchanged.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.lx;
import com.google.android.gms.internal.tp;

@tp
public final class f {

    private lx a;

    public lx a() {
        return a;
    }
}
