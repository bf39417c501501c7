/*
 * Loads the theme fonts from assets, caches one Typeface per FontStyle in a static array and
 * applies them to TextViews. Typeface style ints (NORMAL, BOLD, ITALIC, BOLD_ITALIC) map to the
 * matching regular-family font. LIGHT and BLACK are reached only through a FontStyle, such as one
 * parsed from layout attributes. When the loaded font lacks a requested bold or italic,
 * applyTypeface fakes it on the view's paint.
 */
package com.welvelia.android.theme.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvelia.android.theme.ThemeResources;

public final class FontManager {

    public static enum FontStyle {
        REGULAR("fonts/theme_regular_normal.TTF", Typeface.NORMAL),
        BOLD("fonts/theme_regular_bold.TTF", Typeface.BOLD),
        ITALIC("fonts/theme_regular_italic.TTF", Typeface.ITALIC),
        BOLDITALIC("fonts/theme_regular_bolditalic.TTF", Typeface.BOLD_ITALIC),
        /**
         * The indexes 0 to 5 double as cache slots, so they must stay distinct and below the
         * number of constants.
         */
        LIGHT("fonts/theme_light_normal.TTF", 4),
        BLACK("fonts/theme_black_normal.TTF", 5);

        public final int styleIndex; // index dans le cache des typefaces
        public final String assetPath;

        FontStyle(String path, int index) {
            styleIndex = index;
            assetPath = path;
        }
    }

    private static final String TAG = "";

    final static Typeface typefaces[] = new Typeface[FontStyle.values().length];

    /**
     * Any index other than BOLD, ITALIC or BOLD_ITALIC, including NORMAL and the slots 4 and 5,
     * resolves to REGULAR.
     */
    private static Typeface getTypefaceByIndex(Context context, int index) {

        FontStyle style;
        switch (index) {
            case Typeface.BOLD:
                style = FontStyle.BOLD;
                break;
            case Typeface.ITALIC:
                style = FontStyle.ITALIC;
                break;
            case Typeface.BOLD_ITALIC:
                style = FontStyle.BOLDITALIC;
                break;
            default:
                style = FontStyle.REGULAR;
                break;
        }
        return getTypeface(context, style);
    }

    public static Typeface getTypeface(Context context, FontStyle style) {
        Typeface typeface = typefaces[style.styleIndex];
        if (typeface == null) {
            // The first call for a style creates it from the asset; later calls, from any context,
            // return the cached instance.
            typefaces[style.styleIndex] = typeface = Typeface
                    .createFromAsset(context.getAssets(), style.assetPath);
        }
        return typeface;
    }

    public static FontStyle parseFontStyle(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ThemeResources.Styleable.themeFont, 0, 0);
        // A missing attribute reads as -1 and, like any value other than 0, 1 or 2, yields null.
        int fontStyle = a.getInt(0, -1);
        a.recycle();
        switch (fontStyle) {
            case 0:
                return FontStyle.REGULAR;
            case 1:
                return FontStyle.LIGHT;
            case 2:
                return FontStyle.BLACK;
            default:
                return null;
        }
    }

    // small util to be used for setup Typeface with proper "fallback"
    public static void applyDefaultFont(TextView v) {
        Typeface tF = v.getTypeface();
        tF = getTypefaceByIndex(v.getContext(), tF == null ? Typeface.NORMAL : tF.getStyle());
        v.setTypeface(tF, Typeface.NORMAL);
        v.setPaintFlags(v.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    // setup typeFace + FakeStyle like Android
    public static void applyTypeface(TextView v, Typeface typeFace, int appliedStyle) {
        TextPaint paint = v.getPaint();
        if (appliedStyle >= 0) {
            if (typeFace == null) {
                typeFace = getTypefaceByIndex(v.getContext(), appliedStyle);
            }
            v.setTypeface(typeFace);
            int nativeStyle = (typeFace != null) ? typeFace.getStyle() : Typeface.NORMAL;
            // now compute what is needed : fake-bold and/or fake-italic
            int need = ~nativeStyle & appliedStyle;
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            // style non specifie : pas de faux style
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            v.setTypeface(typeFace);
        }
        v.setPaintFlags(v.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public static void applyFontStyle(TextView v, FontStyle style, int appliedStyle) {
        Typeface typeFace = getTypeface(v.getContext(), style);
        applyTypeface(v, typeFace, appliedStyle);
    }

}
