package com.syvedex.common;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Small view helpers: dp to pixels, image tint, a colour with another alpha.
 */
public class ViewUtils {

    /** Uses the system display density, as no Context is passed. */
    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void tintImage(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** The colour's RGB with the given alpha (0..255). */
    public static int withAlpha(int color, int alpha) {
        // For example, withAlpha(0xFF123456, 0x80) gives 0x80123456.
        return (alpha << 24) | (color & 0xFFFFFF);
    }
}
