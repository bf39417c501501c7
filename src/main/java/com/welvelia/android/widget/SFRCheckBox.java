/*
 * Check box that replaces the requested typeface with the FontLoader font for the requested style,
 * and keeps the requested typeface and style when loading throws.
 */
package com.welvelia.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.welvelia.android.util.font.FontLoader;

public class SFRCheckBox extends CheckBox {

    public SFRCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFRCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        try {
            Typeface typeface = FontLoader.getFont(getContext(), style);
            // The style is passed as NORMAL since it already picked the font, so the base class
            // adds no fake bold or skew.
            super.setTypeface(typeface, Typeface.NORMAL);
        } catch (RuntimeException e) {
            super.setTypeface(tf, style);
        }

    }

}
