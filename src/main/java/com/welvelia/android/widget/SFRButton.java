/*
 * Button that replaces any requested typeface with the font FontLoader supplies for the requested
 * style, and falls back to the requested values when loading throws.
 */
package com.welvelia.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.welvelia.android.util.font.FontLoader;

public class SFRButton extends Button {

    public SFRButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFRButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        try {
            Typeface typeface = FontLoader.getFont(getContext(), style);
            // NORMAL is passed because the style already picked the font, so the base class adds
            // no fake bold or skew on top.
            super.setTypeface(typeface, Typeface.NORMAL);
        } catch (RuntimeException e) {
            super.setTypeface(tf, style);
        }
    }
}
