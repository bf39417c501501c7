package com.welvelia.android.theme.actionbar.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title text view. The platform TextView upper-cases the text itself when android:textAllCaps is
 * set.
 */
public class CapitalizingTextView extends TextView {
    /**
     * The two- and three-argument constructors let the view be inflated from XML, with or without
     * a default style.
     */
    public CapitalizingTextView(final Context context) {
        super(context);
    }

    public CapitalizingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CapitalizingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTitle(final CharSequence title) {
        // setTitle only forwards to setText, and the text is stored as given.
        setText(title);
    }

    public void setTitle(final int titleId) {
        // titleId is a string resource id.
        setText(titleId);
    }
}
