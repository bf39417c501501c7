/*
 * Frame layout that caps its measured size at optional maximum width and height, read from the
 * framework maxWidth and maxHeight attributes. onMeasure measures normally, then measures again at
 * exactly the cap in any dimension that overflowed.
 */
package com.welvelia.android.theme.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SFRFrameLayout extends FrameLayout {
	private static final String EMPTY = "";

	/**
	 * -1 means no limit; it is also the default when the attribute is absent.
	 */
	protected int maxWidth = -1;
    protected int maxHeight = -1;

    public SFRFrameLayout(Context context) {
		super(context);
	}

	public SFRFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    public SFRFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs, MaxSizeAttrs.ATTRS, defStyle, 0);
        maxWidth = a.getDimensionPixelSize(0, maxWidth);
        maxHeight = a.getDimensionPixelSize(1, maxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        boolean needsMeasuring = false;
        // Example: maxWidth 300 and a first measure of 420 give an EXACTLY 300 spec, while 250 is
        // left alone; a cap of 0 still applies.
        if ( maxWidth >= 0 && getMeasuredWidth() > maxWidth ) {
            widthSpec = MeasureSpec.makeMeasureSpec( maxWidth, MeasureSpec.EXACTLY );
            needsMeasuring = true;
        }
        if ( maxHeight >= 0 && getMeasuredHeight() > maxHeight ) {
            heightSpec = MeasureSpec.makeMeasureSpec( maxHeight, MeasureSpec.EXACTLY );
            needsMeasuring = true;
        }
        // The second pass keeps the caller's original spec for any dimension that stayed within
        // its cap.
        if ( needsMeasuring ) {
            super.onMeasure( widthSpec, heightSpec );
        }
    }

    /**
     * Constants from framework
     */
    private final static class MaxSizeAttrs {
        static final int[] ATTRS = new int[] { android.R.attr.maxWidth, android.R.attr.maxHeight };
    }
}
