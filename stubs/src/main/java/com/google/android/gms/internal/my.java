// Stand-in for the Google Mobile Ads SDK's internal wrapper of video lifecycle callbacks.
package com.google.android.gms.internal;

import com.google.android.gms.ads.VideoController;

public class my {
    final VideoController.VideoLifecycleCallbacks callbacks;

    public my(VideoController.VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
