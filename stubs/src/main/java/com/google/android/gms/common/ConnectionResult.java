// Stand-in for Google Play services' ConnectionResult: the stand-in GoogleApiClient always
// connects, so a failed connection (and any way to resolve one) does not occur here.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }
}
