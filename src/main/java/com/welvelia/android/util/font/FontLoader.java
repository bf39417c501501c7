/*
 * Loads typefaces from the app's assets by index into fontPaths and caches each one in the
 * parallel fontCache array, so later calls for the same index reuse the first Typeface.
 */
package com.welvelia.android.util.font;

import android.content.Context;
import android.graphics.Typeface;

public final class FontLoader {
    static final String[] fontPaths = new String[]{"fonts/sfr_regu.TTF", "fonts/sfr_bold.TTF", "fonts/sfr_ital.TTF", "fonts/sfr_boli.TTF"};
    static final Typeface[] fontCache = new Typeface[fontPaths.length];

    public static Typeface getFont(Context context, int index) {
        // An index outside 0..3 throws ArrayIndexOutOfBoundsException here.
        Typeface font = fontCache[index];
        if (font != null) {
            return font;
        }
        String fontPath = fontPaths[index];
        font = Typeface.createFromAsset(context.getAssets(), fontPath);
        fontCache[index] = font;
        return font;
    }
}
