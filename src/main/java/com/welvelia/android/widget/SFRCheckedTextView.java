/*
 * Checked text view that uses the FontLoader font matching the requested style instead of the
 * given typeface, and falls back to the given typeface and style if loading throws a runtime
 * exception.
 */
package com.welvelia.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.welvelia.android.util.font.FontLoader;

public class SFRCheckedTextView extends CheckedTextView {

    public SFRCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFRCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        try {
            Typeface typeface = FontLoader.getFont(getContext(), style);
            // NORMAL keeps the base class from adding fake bold or skew to a font already chosen
            // for that style.
            super.setTypeface(typeface, Typeface.NORMAL);
        } catch (RuntimeException e) {
            super.setTypeface(tf, style);
        }
    }
}
