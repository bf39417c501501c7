/*
 * Draws one copy of a single drawable per page in a horizontal row centered within the padded
 * area, marking pages through the selected state. The row's start comes from the suggested minimum
 * size, each item is itemWidth wide and the next one starts itemSpacing further right; nothing is
 * drawn while the drawable is null.
 */
package com.welvelia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    protected Drawable indicatorDrawable;
    protected boolean filled;

    protected int pageCount = 0;
    protected int currentPage = 0;

    protected int itemSpacing;
    protected int itemWidth;
    private int reserved = 0;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.indicatorDrawable = null;
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.indicatorDrawable = null;
    }

    private final Rect bounds = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Drawable indicator = this.indicatorDrawable;
        if (indicator != null) {
            Rect bounds = this.bounds;
            int left;
            int top;
            top = getPaddingTop();
            // Centers a box of the suggested minimum height inside the padded height, e.g. height
            // 40, paddings 4 and 4 and minimum 20 give top 4 + (40-4-4-20)/2 = 10.
            top += (getHeight() - top - getPaddingBottom() - getSuggestedMinimumHeight()) >> 1;
            bounds.top = top;
            bounds.bottom = top + indicator.getIntrinsicHeight();
            left = getPaddingLeft();
            left += (getWidth() + 1 - left - getPaddingRight() - getSuggestedMinimumWidth()) >> 1;
            final boolean filled = this.filled;
            final int increment = this.itemSpacing;
            final int count = this.pageCount;
            // With filled set, every page up to and including currentPage is selected (currentPage
            // 2 of 5 selects 0, 1 and 2); otherwise only currentPage is.
            for (int i = 0; i < count; i++) {
                indicator.setState(filled ? (i <= currentPage) ? SELECTED_STATE_SET : EMPTY_STATE_SET : (i == currentPage) ? SELECTED_STATE_SET
                        : EMPTY_STATE_SET);
                bounds.left = left;
                bounds.right = left + itemWidth;
                indicator.setBounds(bounds);
                indicator.draw(canvas);
                left += increment;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(
                getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
