/*
 * Edit text that swaps the requested typeface for the FontLoader font of the requested style, and
 * uses the requested typeface and style when loading throws.
 */
package com.welvelia.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welvelia.android.util.font.FontLoader;

public class SFREditText extends EditText {

    public SFREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFREditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        try {
            Typeface typeface = FontLoader.getFont(getContext(), style);
            // The style is passed as NORMAL because it already selected the font, so no fake bold
            // or skew is added.
            super.setTypeface(typeface, Typeface.NORMAL);
        } catch (RuntimeException e) {
            super.setTypeface(tf, style);
        }
    }

}
