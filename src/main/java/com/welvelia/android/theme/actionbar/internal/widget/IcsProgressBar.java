package com.welvelia.android.theme.actionbar.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar of the action bar widgets, drawn by the platform ProgressBar.
 */
public class IcsProgressBar extends ProgressBar {
    /**
     * Only the XML constructor exists, so the view is created by inflation with attributes.
     */
    public IcsProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
