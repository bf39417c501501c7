package com.welvelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * <p>
 * {@link SFROneChildExpandableListView} used for text content.
 * </p>
 * 
 */
public class SFRTextExpandableListView extends SFROneChildExpandableListView {

    /**
     * Standard constructor.
     * 
     * @param context
     *            A Context this view is running in.
     * @param attrs
     *            Additional attributes assigned to the view in the layout declaration.
     */
    public SFRTextExpandableListView(Context context, AttributeSet attrs) {
        // Adds nothing; the one-group-at-a-time behaviour comes entirely from
        // SFROneChildExpandableListView's constructors.
        super(context, attrs);
    }

    /**
     * @see #SFRTextExpandableListView(Context, AttributeSet)
     */
    public SFRTextExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
