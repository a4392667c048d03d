/*
 * Holds static caches for bitmaps keyed by string and two name arrays, and reads a color value for
 * a resource id from the given context's resources.
 */
package com.syvedex.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class ResourceCache {
    private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    private static String[] cachedNamesFirst = null;

    private static String[] cachedNamesSecond = null;

    public static int getColorById(Context context, int resId) {
        return context.getResources().getColor(resId);
    }
}
