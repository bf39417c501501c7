/*
 * Frame layout that caps its measured size at limits read from the standard maxWidth and maxHeight
 * attributes. The constructor loads both limits, and onMeasure measures once normally, then
 * measures again with an exact spec for each dimension that went past its limit.
 */
package com.welvelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SFRFrameLayout extends FrameLayout {

    /**
     * Styleable attributes.
     */
    private static final class StyleableAttrs {
        private StyleableAttrs() {
        }

        /**
         * Start of styleable attributes.
         */
        static final int ATTRS_START = 0;
        /**
         * Maximum width attribute.
         */
        static final int ATTRS_MAX_WIDTH = ATTRS_START;
        static final int ATTRS_MAX_HEIGHT = ATTRS_MAX_WIDTH + 1;
        /**
         * End of styleable attributes.
         */
        static final int ATTRS_END = ATTRS_MAX_HEIGHT + 1;

        /**
         * Sized by ATTRS_END, so each index constant names one slot here and reads that
         * attribute's value from the TypedArray at the same index.
         */
        static final int[] ATTRS = new int[ATTRS_END];
        static {
            ATTRS[ATTRS_MAX_WIDTH] = android.R.attr.maxWidth;
            ATTRS[ATTRS_MAX_HEIGHT] = android.R.attr.maxHeight;
        }
    }

    /**
     * Maximum view width.
     */
    protected int maxWidth = -1;

    /**
     * Maximum view height.
     */
    protected int maxHeight = -1;

    public SFRFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SFRFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ATTRS, defStyle, 0);
        // An absent attribute keeps -1, which onMeasure treats as no limit because it only acts on
        // values of zero or more.
        maxWidth = a.getDimensionPixelSize(StyleableAttrs.ATTRS_MAX_WIDTH, maxWidth);
        maxHeight = a.getDimensionPixelSize(StyleableAttrs.ATTRS_MAX_HEIGHT, maxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean measure = false;
        if (maxWidth >= 0 && getMeasuredWidth() > maxWidth) {
            measure = true;
            // E.g. maxWidth 300 with content measured at 420 forces the second pass to EXACTLY
            // 300; a dimension within its limit keeps its original spec.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        }
        if (maxHeight >= 0 && getMeasuredHeight() > maxHeight) {
            measure = true;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        }
        if (measure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
