// Stand-in for Google Play services' ResultCallback (called as h): a(result) is onResult.
package com.google.android.gms.common.api;

public interface h<R> {
    void a(R result);
}
