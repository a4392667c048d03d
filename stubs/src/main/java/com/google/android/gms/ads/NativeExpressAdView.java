// Stand-in for the Google Mobile Ads SDK's NativeExpressAdView: the same plain placeholder as the
// AdView stand-in.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
