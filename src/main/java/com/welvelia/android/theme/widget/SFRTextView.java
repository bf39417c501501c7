package com.welvelia.android.theme.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvelia.android.theme.util.FontManager;
import com.welvelia.android.theme.util.FontManager.FontStyle;

/**
 * Custom TextView
 */
public class SFRTextView extends TextView {
    /**
     * Empty string
     */
    private static final String EMPTY = "";
    /**
     * Style, recorded by the super constructor's setTypeface call (no initializer, which would
     * reset it)
     */
    private int style;
    /**
     * Set by the first call to setTypeface()
     */
    private boolean typefaceCalled;

    /**
     * Constructor
     * 
     * @param context
     *            Context
     */
    public SFRTextView(Context context) {
        // Without attributes no font style is parsed here; only later setTypeface calls route
        // through FontManager.
        super(context);
    }

    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param attrs
     *            Attributes
     */
    public SFRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super(), so any setTypeface call made during TextView construction has
        // already set style from its first call.
        FontStyle fontStyle = FontManager.parseFontStyle(context, attrs);
        if (fontStyle != null) {
            FontManager.applyFontStyle(this, fontStyle, style);
        }
    }

    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param attrs
     *            Attributes
     * @param defStyle
     *            Style
     */
    public SFRTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontStyle fontStyle = FontManager.parseFontStyle(context, attrs);
        if (fontStyle != null) {
            FontManager.applyFontStyle(this, fontStyle, style);
        }
    }

    /**
     * Override setTypeface to enforce fonts
     * 
     * @param tf
     *            TypeFace
     * @param style
     *            Style
     */
    @Override
    public void setTypeface(final Typeface tf, final int style) {
        // Only the first style passed in is kept, so later calls never change the style used for
        // font styles.
        if (!typefaceCalled) {
            typefaceCalled = true;
            this.style = style;
        }

        try {
            // FontManager picks the font; any RuntimeException falls back to the platform typeface
            // so the text still renders.
            FontManager.applyTypeface(this, tf, style);
        }
        catch (RuntimeException issue) {
            super.setTypeface(tf, style);
        }
    }
}
