/*
 * Check box whose constructors apply a FontStyle parsed from the XML attributes, combined with the
 * style saved on the first setTypeface call. Each setTypeface goes through FontManager, and the
 * framework method is used only if that call throws a RuntimeException.
 */
package com.welvelia.android.theme.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.welvelia.android.theme.util.FontManager;
import com.welvelia.android.theme.util.FontManager.FontStyle;

public class SFRCheckBox extends CheckBox {
	private static final String EMPTY = "";
	// No initializers: the super constructor's setTypeface call records the XML style first.
	private int style;
	/**
	 * Turns true on the first setTypeface call, freezing the saved style used by the constructors.
	 */
	private boolean styleSet;
	
	/**
	 * Without attributes no FontStyle is read; only setTypeface routing applies.
	 */
	public SFRCheckBox(Context context) {
		super(context);
	}
	
	public SFRCheckBox(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    final FontStyle style = FontManager.parseFontStyle(context, attrs);
	    if (style != null) {
	    	FontManager.applyFontStyle(this, style, this.style);
	    }
	}

	public SFRCheckBox(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    final FontStyle style = FontManager.parseFontStyle(context, attrs);
	    if (style != null) {
	    	FontManager.applyFontStyle(this, style, this.style);
	    }
	}	
	
	@Override
	public void setTypeface(Typeface typeface, int style) {
		if (!styleSet) {
			styleSet = true;
			this.style = style;
		}
		try {
			FontManager.applyTypeface(this, typeface, style);
		}
		catch (RuntimeException e) {
            super.setTypeface(typeface, style);
		}
	}
}
