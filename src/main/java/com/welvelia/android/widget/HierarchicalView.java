package com.welvelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A {@link LinearLayout} base class for hierarchical views.
 * 
 */
public class HierarchicalView extends LinearLayout {

    /**
     * Constructor used when instantiating this view programmatically.
     * 
     * @param context
     *            A Context this view is running in.
     */
    public HierarchicalView(Context context) {
        // Adds no state or behaviour; subclasses get plain LinearLayout layout from either
        // constructor.
        super(context);
    }

    /**
     * @see #HierarchicalView(Context)
     */
    public HierarchicalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
