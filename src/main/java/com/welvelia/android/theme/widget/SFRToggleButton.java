package com.welvelia.android.theme.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.welvelia.android.theme.util.FontManager;
import com.welvelia.android.theme.util.FontManager.FontStyle;

/**
 * Custom Toggle Button
 */
public class SFRToggleButton extends ToggleButton {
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
     * @param attrs
     *            Attributes
     */
    public SFRToggleButton(Context context, AttributeSet attrs) {
        // Runs after super(), so style already holds the value from the first setTypeface call
        // made during construction, or 0 if none was made.
        super(context, attrs);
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
    public SFRToggleButton(Context context, AttributeSet attrs, int defStyle) {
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
        // Only the first style is remembered; later calls still apply their own style but never
        // overwrite this field.
        if (!typefaceCalled) {
            typefaceCalled = true;
            this.style = style;
        }

        try {
            // Any RuntimeException from FontManager falls back to the platform typeface instead of
            // failing the view.
            FontManager.applyTypeface(this, tf, style);
        }
        catch (RuntimeException issue) {
            super.setTypeface(tf, style);
        }
    }
}
