// Stand-in for the Google Mobile Ads SDK's internal video-controller interface.
package com.google.android.gms.internal;

import android.os.RemoteException;

public interface ml {
    void a(my callbacks) throws RemoteException;
}
