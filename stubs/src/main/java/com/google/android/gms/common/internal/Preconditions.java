// Stand-in for Play services' Preconditions (checkNotNull).
package com.google.android.gms.common.internal;

public class c_2 {
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
