/*
 * Fades ViewPager pages by their distance from the centre position.
 */
package com.syvedex.common.util;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        // Position 0 gives alpha 1, and ±0.75 gives sqrt(0.25) = 0.5.
        float alpha = (float)Math.sqrt(1f - Math.abs(position));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(alpha);
        }
    }
}
