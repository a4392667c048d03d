// Stand-in for the Google Mobile Ads SDK's banner AdView (the SDK is not served): it loads no ad
// and shows a plain placeholder once an ad is requested.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdRequest request;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(0xffe0e0e0);
        setTextColor(0xff757575);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        setText("광고");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        request = null;
        setText(null);
    }
}
